// Stand-in for a third-party collections library's adapter that shows a java.util.Vector as a
// sequence. Only what this program calls: size, contains, add and elements, all Vector's own.
package com.objectspace.jgl.adapters;

import java.util.Vector;

public class VectorArray extends Vector {
    public VectorArray() {
        super();
    }
}
