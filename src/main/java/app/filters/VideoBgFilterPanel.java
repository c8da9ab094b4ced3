/*
 * Behaves as the background-removal panel but reports the video background option type.
 */
package app.filters;

import com.lanmero.util.FilterCreater;

public class VideoBgFilterPanel extends RemoveBgFilterPanel {
  @Override
  public FilterCreater.OptionType getOptionType() {
    return FilterCreater.OptionType.P_VIDEO_BG;
  }
}
