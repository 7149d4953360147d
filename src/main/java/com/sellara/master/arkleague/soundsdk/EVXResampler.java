/*
 * Low-pass filters a block of float samples through four cascaded second-order IIR sections and
 * then keeps every third sample, which turns the 48 kHz recording into the 16 kHz stream HybridENW
 * needs. Filter memory in lpubuff and the decimation phase in iirP carry over between convert
 * calls, so consecutive blocks join without a seam, and iirFilterParamClear resets both before a
 * new stream.
 */
package com.sellara.master.arkleague.soundsdk;

public class EVXResampler {

    /**
     * Order 8 gives IIR_ORDER / 2 = 4 second-order sections.
     */
    private final static int IIR_ORDER = 8;

    /**
     * Five values per section: the first three weight the current and two past state values to
     * form the output, and the last two are feedback weights subtracted from the input.
     */
    private float lpcoef[] = new float[]{
            1f, 2f, 1f, -0.5407203f, 0.081440605f,
            1f, 2f, 1f, -0.5813704f, 0.16274080f,
            1f, 2f, 1f, -0.6751566f, 0.35031313f,
            1f, 2f, 1f, -0.85546625f, 0.71093250f,
    };

    /**
     * Three state values per section, 8 + 4 = 12 for the four sections.
     */
    private float lpubuff[] = new float[IIR_ORDER + IIR_ORDER / 2];
    /**
     * Applied only to the samples kept after decimation, not inside the filter loop.
     */
    private float lpgain = 0.057448413f;
    /**
     * Work buffer reused across calls; it is replaced by a larger one when the input is longer and
     * never shrinks.
     */
    private float[] iirTempBuffer = new float[4096];
    /**
     * Decimation phase in 0..2; a sample is kept only when it is 0.
     */
    private int iirP = 0;


    public void iirFilterParamClear() {
        iirP = 0;
        for (int i = 0; i < lpubuff.length; i++) {
            lpubuff[i] = 0;
        }
    }

    public float[] convert(float[] buffer) {

        final int n_input = buffer.length;

        float[] bbuff;
        if (n_input <= iirTempBuffer.length) {
            bbuff = iirTempBuffer;
        } else {
            iirTempBuffer = new float[n_input];
            bbuff = iirTempBuffer;
        }

        System.arraycopy(buffer, 0, bbuff, 0, buffer.length);

        //IIR
        for (int j = 0; j < IIR_ORDER / 2; j++) {
            // Section j uses state slots 3j..3j+2 and coefficients 5j..5j+4.
            final int x0_idx = j * 3;
            final int a0_idx = j * 5;
            for (int i = 0; i < n_input; i++) {
                // Shifts the two delay slots before the new state is computed, so the feedback
                // terms use the previous two states.
                lpubuff[x0_idx + 2] = lpubuff[x0_idx + 1];
                lpubuff[x0_idx + 1] = lpubuff[x0_idx];
                lpubuff[x0_idx] = bbuff[i] - lpcoef[a0_idx + 3] * lpubuff[x0_idx + 1] - lpcoef[a0_idx + 4] * lpubuff[x0_idx + 2];
                bbuff[i] = lpcoef[a0_idx + 0] * lpubuff[x0_idx] + lpcoef[a0_idx + 1] * lpubuff[x0_idx + 1] + lpcoef[a0_idx + 2] * lpubuff[x0_idx + 2];
            }
        }


        // keep every third sample (decimation by 3)
        int count = 0;
        // Example: with a fresh phase and 4 samples, indices 0 and 3 are kept and iirP ends at 1,
        // so the next call keeps its indices 2, 5 and so on, continuing the every-third pattern.
        for (int i = 0; i < n_input; i++) {
            if (iirP == 0) {
                // Writing in place at index count works because count never exceeds i.
                bbuff[count] = bbuff[i] * lpgain;
                count++;
            }
            iirP = (iirP + 1) % 3;
        }

        // A new array of exactly count samples is returned, so the caller's input and the work
        // buffer are never handed out.
        float[] result = new float[count];
        System.arraycopy(bbuff, 0, result, 0, count);
        return result;
    }

}
