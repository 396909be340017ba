/*
 * Checks ActivityNotificationPermissionBinding under Robolectric. inflate must expose the very
 * view objects that findViewById finds in its root. bind must throw a NullPointerException naming
 * the missing id when a required view is absent.
 */
package eu.zalvania.lab.ntmwrapp.databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import eu.zalvania.lab.ntmwrapp.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ActivityNotificationPermissionBindingTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun inflateBindsTheLayoutsViews() {
        val binding = ActivityNotificationPermissionBinding.inflate(LayoutInflater.from(context))
        val root = binding.root
        // The layout's root is the container itself, so both must be the same object.
        assertSame(root, binding.locationPermissionContainer)
        assertSame(root.findViewById(R.id.permissionIcon), binding.permissionIcon)
        assertSame(root.findViewById(R.id.headerLabel), binding.headerLabel)
        assertSame(root.findViewById(R.id.descriptionLabel), binding.descriptionLabel)
        assertSame(root.findViewById(R.id.secondaryDescriptionLabel), binding.secondaryDescriptionLabel)
        assertSame(root.findViewById(R.id.requestPermissionButton), binding.requestPermissionButton)
        assertEquals("Tillåt", binding.requestPermissionButton.text.toString())
    }

    @Test
    fun bindNamesTheFirstMissingId() {
        // Only descriptionLabel exists here, so every other required id is missing.
        val root = LinearLayout(context).apply {
            addView(TextView(context).apply { id = R.id.descriptionLabel })
        }
        val error = assertThrows(NullPointerException::class.java) {
            ActivityNotificationPermissionBinding.bind(root)
        }
        // The message gives the full resource name, package:id/name, of headerLabel.
        assertEquals(
            "Missing required view with ID: eu.zalvania.lab.ntmwrapp:id/headerLabel",
            error.message
        )
    }
}
