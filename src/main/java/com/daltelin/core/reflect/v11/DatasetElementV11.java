/*
 * Sizes a dataset descriptor's buffer list: four bytes per buffer, rounded up to a multiple of
 * eight.
 */
package com.daltelin.core.reflect.v11;

import com.daltelin.core.reflect.DatasetElement;
import com.daltelin.core.reflect.IAccessorInformation;
import com.daltelin.core.reflect.TextArea;

public class DatasetElementV11 extends DatasetElement
{

    // 4 bytes for each buffers/temp-tables, must be padded to a word boundary
    // (conditionally)
    protected static final int OTM_DSCSZ_BFRF = 4;

    public DatasetElementV11(TextArea textarea, IAccessorInformation accessorInformation)
    {
        super(textarea, accessorInformation);
    }

    @Override
    public long getBuffersSize()
    {
        int bufferSize = this.buffer_count * OTM_DSCSZ_BFRF;

        // bufferSize is always a multiple of 4, so adding 4 when it is not a multiple of 8 rounds
        // it up: 3 buffers give 12, then 16, while 4 buffers stay at 16.
        bufferSize += ((bufferSize % 8) == 0 ? 0 : 4);

        return bufferSize;
    }
}
