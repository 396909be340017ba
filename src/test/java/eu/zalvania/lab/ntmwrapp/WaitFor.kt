package eu.zalvania.lab.ntmwrapp

/** Polls until the value is there, for work that the app hands to another thread. */
fun <T> waitFor(value: () -> T?): T {
    repeat(500) {
        value()?.let { return it }
        Thread.sleep(20)
    }
    throw AssertionError("Nothing arrived within 10 s")
}
