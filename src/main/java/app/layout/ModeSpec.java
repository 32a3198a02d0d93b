/*
 * Holds a layout mode and its size and padding, built mainly from ScreenInfo flags that select one
 * of four mode constants.
 */
package app.layout;

import screen.ScreenInfo;

public final class ModeSpec
{
  public int mode;
  public int size = 0;
  public int padding = 0;

  public static final int MINI = 0;
  public static final int UMODE = 1;
  public static final int DEFAULT = 2;
  public static final int EXPANDED = 3;

  public ModeSpec()
  {
    mode = 0;
    size = 0;
    padding = 0;
  }

  public static ModeSpec fromScreenInfo(ScreenInfo info)
  {
    // The flags are checked in this order, so expanded wins when several are set, and the three
    // flagged modes get zero size and padding.
    if (info.expanded) return new ModeSpec(EXPANDED, 0, 0, 2);
    if (info.defaultMode) return new ModeSpec(DEFAULT, 0, 0, 2);
    if (info.mini) return new ModeSpec(MINI, 0, 0, 2);
    // Order 2 takes the default branch, so padding and size land in their matching fields, and
    // only UMODE keeps the screen's values.
    return new ModeSpec(UMODE, info.padding, info.size, 2);
  }

  public final boolean isExpanded()
  {
    return mode == EXPANDED;
  }

  public ModeSpec(int mode, int size, int padding)
  {
    this.mode = mode;
    this.size = size;
    this.padding = padding;
  }

  // With order 3 the two values are size then padding; otherwise padding then size.
  public ModeSpec(int mode, int first, int second, int order)
  {
    switch (order) {
    case 3:
      {
        this.mode = mode;
        this.size = first;
        this.padding = second;
      }
      break;

    default:
      {
        this.mode = mode;
        this.padding = first;
        this.size = second;
      }
    }
  }

  /**
   * Leaves all three fields at zero, which reads as MINI.
   */
  public ModeSpec(int m)
  {
  }
}
