/*
 * Holds a value-producing lambda in K and reads it through F. The companion's M pairs a function
 * that turns an instance into a three-item list with a function that rebuilds an instance from
 * that list.
 */
package f0

import u0.e3_2

internal class b_2(valueState: Int, sliderState: Float, value: () -> Int) : c0_2(valueState, sliderState) {

    private var K = e3_2.j(value, null, 2, null)

    override fun F(): Int {
        // K.value is cast back to the lambda type and invoked, so every call runs the lambda
        // again.
        return (K.value as () -> Int)()
    }

    fun m0() = K

    companion object {
        /**
         * Item order is the contract between the two lambdas: index 0 is an Int, index 1 a Float
         * clamped to [-0.5, 0.5] (0.8 becomes 0.5), and index 2 the current F() result. The
         * rebuilt instance returns that stored Int from a constant lambda.
         */
        private val M = d1.a_2.a(
            { _: d1.l_2, state: b_2 ->
                listOf(
                    state.v(),
                    state.w().coerceIn(-0.5f, 0.5f),
                    state.F(),
                )
            },
            { list: List<Any?> ->
                b_2(
                    list[0] as Int,
                    list[1] as Float,
                ) { list[2] as Int }
            },
        )

        fun a() = M
    }
}
