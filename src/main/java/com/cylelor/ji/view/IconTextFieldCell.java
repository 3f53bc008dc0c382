package com.cylelor.ji.view;

import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSGraphics;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSTextFieldCell;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.foundation.NSMutableRect;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSize;

/**
 * Displays an image in the cell.
 */
public final class IconTextFieldCell extends NSTextFieldCell {
    private NSImage icon;
    private int rowIndex;
    private boolean alternating = true;

    /**
     * Returns the coordinates and dimensions of the icon view.
     *
     * @param rect The title rect.
     * @return The frame of the icon.
     */
    private NSRect iconFrame(NSRect rect) {
        NSRect iconRect;

        if (icon != null) {
            iconRect = new NSRect(rect.origin().x() + 3,
                    rect.origin().y() +
                    (int)((rect.size().height() - icon.size().height()) /
                          2),
                    icon.size().width(),
                    icon.size().height());
        } else {
            // With no image, the icon frame is the zero rect.
            iconRect = NSRect.ZeroRect;
        }

        return iconRect;
    }

    /**
     * Draws the cell's interior within cellFrame in controlView. If shown,
     * the field editor is also drawn.
     *
     * @param frame       The frame of the cell.
     * @param controlView The view.
     */
    public final void drawWithFrameInView(NSRect frame,
            NSView controlView) {
        NSMutableRect selectionRect;
        NSMutableRect titleRect;

        if (icon != null) {
            NSSize iconSize = icon.size();

            // Get the title and icon areas
            selectionRect = new NSMutableRect();
            titleRect = new NSMutableRect(frame);
            // Edge 0 is the left edge. A 16-point icon takes a 19-point strip on the left, and the
            // remainder becomes the title area.
            frame.sliceRect(iconSize.width() + 3, 0, selectionRect, titleRect);

            // Compute the image drawing rectangle
            frame = new NSRect(titleRect);

            // Draw the selection area
            if (!isHighlighted() && drawsBackground()) {
                // The strip is filled with the background colour only when the cell draws a
                // background and is not highlighted.
                NSGraphics.fillRectListWithColors(new NSRect[] {selectionRect},
                        new NSColor[] {backgroundColor()});
            }

            // Offset the origin
            selectionRect.setOrigin(new NSPoint(selectionRect.origin().x() + 3,
                    selectionRect.origin().y()));
            // From here on the strip is reused as the icon's drawing rect, moved 3 points right
            // and sized to the icon.
            selectionRect.setSize(iconSize);

            // Center the image vertically
            if (controlView.isFlipped()) {
                // compositeToPoint takes the image's bottom-left corner. With a frame height of 20
                // and an icon height of 16, y is origin + 18 when flipped and origin + 2 when not.
                selectionRect.setOrigin(new NSPoint(
                        selectionRect.origin().x(),
                        frame.origin().y() +
                        (int)((frame.size().height() +
                               selectionRect.size().height()) / 2.0)));
            } else {
                selectionRect.setOrigin(new NSPoint(
                        selectionRect.origin().x(),
                        frame.origin().y() +
                        (int)((frame.size().height() -
                               selectionRect.size().height()) / 2.0)));
            }

            icon.compositeToPoint(selectionRect.origin(), NSImage.CompositeSourceOver);
        }

        // When an icon is present, frame has been narrowed to the title area, so the text is drawn
        // to the right of the icon.
        super.drawWithFrameInView(frame, controlView);
    }

    /**
     * Computes and returns the size of the icon and text label.
     */
    public final NSSize cellSize() {
        NSSize size = super.cellSize();
        if (icon != null && icon.size().width() > 0) {
            // Adds the icon's width and a 3-point margin when the icon has a positive width, so a
            // width of 100 with a 16-point icon becomes 119.
            size = new NSSize(size.width() + icon.size().width() + 3, size.height());
        }
        return size;
    }

    /**
     * Returns the icon for the cell.
     */
    private NSImage getIcon() {
        return this.icon;
    }

    public final void setIcon(NSImage value) {
        this.icon = value;
        // Every icon is forced to 16 by 16 points. A null value throws NullPointerException here,
        // after the field has already been assigned.
        this.icon.setSize(new NSSize(16.0f, 16.0f));
    }

    public final void styleRow(int row) {
        // Every row gets a white background
        if (alternating) {
            // With alternating on every row is white, and with it off the background is left
            // unchanged.
            setBackgroundColor(NSColor.whiteColor());
        }
    }

    /**
     * Sets the alternating row color.
     * @param value The new alternating color flag.
     */
    private void setAlternating(boolean value) {
        this.alternating = value;
    }

    /**
     * Converts a value (r, g, or b), to a value (0.0 - 1.0).
     *
     * @param value The value to be converted.
     * @return The converted value (0.0 - 1.0).
     */
    private static float toUnit(int value) {
        // 255 gives 1.0 and 128 gives about 0.502. Values outside 0 to 255 are not clamped.
        return ((float)value) / 255.0f;
    }
}
