package com.peltaren.android.hs4hf;

public class FIRFilter {
  // Straightforward implementation of an FIR filter.
  // Taps come in sequential order as the array h[], and are correlated
  // with the buffered input samples starting from the newest one.
  // The filter state is kept between calls.

  private final float[] buf;
  private int in_idx;
  private final int n_tap;

  FIRFilter(int n_tap) {
    
    this.n_tap = n_tap;
    // Starts zeroed, so the first n_tap-1 outputs treat earlier inputs as 0.
    buf = new float[n_tap];
    in_idx = 0;
  }

    /**
     * h needs at least n_tap taps.
     */
    public float do_filter(float s_in, float[] h) {
      // s_in            input sample s_{n}
    // returns         output value y[n];
    int ic, ih;
    double y = 0.0;

    buf[in_idx] = s_in;
    ic = in_idx;
    // Walks back from the newest sample with wrap-around; with n_tap=3 and in_idx=1 it reads
    // buf[1], buf[0], buf[2].
    for (ih = 0; ih < n_tap; ih++) {
      if (ic < 0)
        ic += n_tap;
      y += h[ih] * buf[ic];
      --ic;
    }
    in_idx++;
    if (in_idx >= n_tap)
      in_idx -= n_tap;
    return (float) y;
  }

  /**
   * Filters x in place, sharing state with the single-sample form.
   */
  public void do_filter(float x[], int n, float[] h) {
    // x_in            vector of input samples; replaced by output
    // n               number of samples to process
    int ic, ih;
    double y;
    for (int i = 0; i < n; i++) {
      y = 0.0;
      buf[in_idx] = x[i];
      ic = in_idx;
      for (ih = 0; ih < n_tap; ih++) {
        if (ic < 0)
          ic += n_tap;
        y += h[ih] * buf[ic];
        --ic;
      }

      ++in_idx;
      if (in_idx >= n_tap)
        in_idx -= n_tap;
      x[i] = (float) y;
    }
  }

}
