/*
 * Times one run of a block. The nanoTime version suits measuring intervals, while the wall-clock
 * millisecond version can jump if the clock changes.
 */
package app.timing

fun measureNanoTime(block: () -> Unit): Long {
    val start = System.nanoTime()
    block()
    return System.nanoTime() - start
}

fun measureMillis(block: () -> Unit): Long {
    val start = System.currentTimeMillis()
    block()
    return System.currentTimeMillis() - start
}
