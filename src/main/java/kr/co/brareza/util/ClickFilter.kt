/*
 * Filters repeated taps. isClicked returns true when the same id comes again within checkTime ms
 * of its last accepted tap. With 500, taps at 0, 300 and 600 ms give false, true and false.
 */
package kr.co.brareza.util

class ClickFilter(var checkTime: Long = 500) {
    private var lastId: Int = 0
    private var lastTime: Long = 0
    fun isClicked(id: Int): Boolean {
        if (lastId != id) {
            lastId = id
            lastTime = System.currentTimeMillis()
            return false
        }

        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - lastTime > checkTime) {
            lastTime = currentTimeMillis
            return false
        }

        return true
    }
}
