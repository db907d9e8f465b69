/*
 * Holds an integer degree value together with an Android graphics Matrix.
 */
package za.cyvevan

import android.graphics.Matrix

class MatrixInfo(val degree: Int, val matrix: Matrix)
