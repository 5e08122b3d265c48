package com.yf.lib.w4.sport;

import java.util.ArrayList;
import java.util.List;

/**
 * What W4Parser.parseHeartRate reads from a heart-rate stream.
 */
public class W4HeartRateResult {
  public List<W4MinuteHeartRate> heartRates = new ArrayList<>();
  public boolean isRunTrainingBegin;
}
