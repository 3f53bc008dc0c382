/*
 * Subclasses the Cocoa table view only to build one from a frame rectangle.
 */
import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.foundation.NSRect;

public final class RectTableView extends NSTableView {
  private RectTableView(final NSRect rect) {
    super(rect);
  }
}
