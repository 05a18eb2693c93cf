/*
 * A Paint that is marked Serializable and carries an extra long, src, set at construction or
 * through the setter.
 */
package com.veldelin.live;

import android.graphics.Paint;

import java.io.Serializable;

public class SerializablePaint extends Paint implements Serializable{

    private long src;

    SerializablePaint(int flags,long src) {
        super(flags);
        this.src = src;
    }

    /**
     * Copies paint settings through Paint's copy constructor; src is not copied and starts at 0.
     */
    SerializablePaint(SerializablePaint serializablePaint){
        super(serializablePaint);
    }

    public long getSrc() {
        return src;
    }

    public void setSrc(long src) {
        this.src = src;
    }
}
