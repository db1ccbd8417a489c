/*
 * Draws a narrow strip beside two syntax text areas, with colored markers for diff ranges and a
 * translucent box for the lines currently visible in either area. Each marker is scaled to its own
 * side's line count, while the visible box is scaled to the larger of the two counts. Pressing or
 * dragging maps the mouse y position to a line and moves both carets there; the wheel shifts both
 * vertical scroll bars by the same pixel amount. The strip repaints when either scroll bar moves,
 * when either text area is resized and when a new diff list is set.
 */
package com.cyralix.codepreview;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollBar;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * Custom ScrollView panel for displaying diff markers aligned with the two text areas.
 */
public class DiffScrollViewPanel extends JPanel {
    private static final long serialVersionUID = 1L;

	/**
	 * Preferred strip width in pixels; every marker and the visible box span the full actual
	 * width.
	 */
	private static final int WIDTH = 16;

    private RSyntaxTextArea leftTextArea;
    private RSyntaxTextArea rightTextArea;
    private RTextScrollPane leftScrollPane;
    private RTextScrollPane rightScrollPane;

    /**
     * Represents a diff difference
     */
    public static class DiffInfo {
        /**
         * Line range of one difference; when drawn, startLine is raised to at least 0 and endLine
         * to at least startLine + 1, so an empty or inverted range still shows one line.
         */
        public int startLine;
        public int endLine;
        public DiffType type;
        /**
         * Chooses whose line count scales this marker: the left area's when true, otherwise the
         * right area's.
         */
        public boolean isLeftSide;

        public DiffInfo(int startLine, int endLine, DiffType type, boolean isLeftSide) {
            this.startLine = startLine;
            this.endLine = endLine;
            this.type = type;
            this.isLeftSide = isLeftSide;
        }
    }

    /**
     * Difference type
     */
    public enum DiffType {
        ADDED,
        DELETED,
        MODIFIED
    }

    private List<DiffInfo> diffInfoList = new ArrayList<>();

    public DiffScrollViewPanel(RSyntaxTextArea leftTextArea, RSyntaxTextArea rightTextArea,
                               RTextScrollPane leftScrollPane, RTextScrollPane rightScrollPane) {
        this.leftTextArea = leftTextArea;
        this.rightTextArea = rightTextArea;
        this.leftScrollPane = leftScrollPane;
        this.rightScrollPane = rightScrollPane;

        // Asks for the widest possible height so the surrounding layout can stretch the strip to
        // the full scroll pane height.
        setPreferredSize(new Dimension(WIDTH, Integer.MAX_VALUE));
        setBackground(Color.LIGHT_GRAY);

        // Add mouse listener for scrolling both text areas
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                scrollToPosition(e.getY());
            }
        });

        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                scrollToPosition(e.getY());
            }
        });

        addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                // Forward scroll events to both scroll panes to maintain synchronization
                JScrollBar leftBar = leftScrollPane.getVerticalScrollBar();
                JScrollBar rightBar = rightScrollPane.getVerticalScrollBar();

                // Each wheel unit moves 15 pixels, e.g. 3 units give 45; both bars move by the
                // same pixel count even when their documents differ in length.
                int scrollAmount = e.getUnitsToScroll() * 15; // Adjust scroll speed
                leftBar.setValue(leftBar.getValue() + scrollAmount);
                rightBar.setValue(rightBar.getValue() + scrollAmount);
                repaint();
            }
        });

        // Add listeners to update when scrollbar moves
        leftScrollPane.getVerticalScrollBar().addAdjustmentListener(e -> repaint());
        // Together with the listener on the left bar, this keeps the visible box in step however
        // the areas are scrolled, including through the strip's own handlers.
        rightScrollPane.getVerticalScrollBar().addAdjustmentListener(e -> repaint());
        ComponentAdapter resizeListener = new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                repaint();
            }
        };

        // A resize changes how pixels map to lines, so the strip is redrawn.
        leftTextArea.addComponentListener(resizeListener);
        rightTextArea.addComponentListener(resizeListener);
    }

    /**
     * Set the list of differences between the two texts
     */
    public void setDiffInfoList(List<DiffInfo> diffInfoList) {
        // The list itself is copied, but the DiffInfo objects are shared, so later edits to their
        // public fields appear on the next repaint.
        this.diffInfoList = new ArrayList<>(diffInfoList);
        repaint();
    }

    /**
     * Scroll both text areas to correspond to the clicked position
     */
    private void scrollToPosition(int y) {
        try {
            float ratio = (float) y / getHeight();

            int leftTotalLines = leftTextArea.getLineCount();
            int rightTotalLines = rightTextArea.getLineCount();
            int totalLines = Math.max(leftTotalLines, rightTotalLines);

            // Scroll both text areas proportionally
            int targetLine = Math.round(ratio * totalLines);

            // Get the content position for each text area and scroll to it
            if (leftTotalLines > 0) {
                int leftTargetLine = Math.min(targetLine, leftTotalLines - 1);
                int leftOffset = leftTextArea.getLineStartOffset(Math.max(0, leftTargetLine));
                // Only the caret is moved here; no scroll bar value is set directly.
                leftTextArea.setCaretPosition(leftOffset);
            }

            if (rightTotalLines > 0) {
                int rightTargetLine = Math.min(targetLine, rightTotalLines - 1);
                int rightOffset = rightTextArea.getLineStartOffset(Math.max(0, rightTargetLine));
                rightTextArea.setCaretPosition(rightOffset);
            }
        } catch (Exception ex) {
            // Covers getLineStartOffset failing on a bad line index; the error is printed and
            // neither area moves further.
            ex.printStackTrace();
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // A copy is used so the colors set below do not stay on the Graphics passed in.
        Graphics2D g2d = (Graphics2D) g.create();

        int width = getWidth();
        int height = getHeight();

        // Draw panel background
        g2d.setColor(new Color(240, 240, 240));
        // Paints over the LIGHT_GRAY background set in the constructor.
        g2d.fillRect(0, 0, width, height);

        try {
            int leftTotalLines = leftTextArea.getLineCount();
            int rightTotalLines = rightTextArea.getLineCount();
            int totalLines = Math.max(leftTotalLines, rightTotalLines);

            // With both areas empty there is nothing to scale against, so neither markers nor the
            // visible box are drawn.
            if (totalLines <= 0) return;

            // Draw diff markers for each difference
            for (DiffInfo info : diffInfoList) {
                // Calculate marker position based on the line number and total lines
                int startLine = Math.max(0, info.startLine);
                int endLine = Math.max(startLine + 1, info.endLine);

                int totalLinesForThisSide = info.isLeftSide ? leftTotalLines : rightTotalLines;
                if (totalLinesForThisSide <= 0) continue;

                // Use proportional position relative to this side's total lines
                int startY = (int)((float)(startLine * height) / totalLinesForThisSide);
                int endY = (int)((float)(endLine * height) / totalLinesForThisSide);

                // Keeps short ranges visible: one line in a 2000-line side at height 400 spans 0.2
                // pixels, which truncates to 0 and is raised to 2.
                int markHeight = Math.max(2, endY - startY);

                // Set color based on diff type using consistent colors with main view
                switch (info.type) {
                    // The colors are constants shared with CodePreview, so the markers match the
                    // main view.
                    case ADDED:
                        g2d.setColor(CodePreview.DIFFCOLOR_ADDED);
                        break;
                    case DELETED:
                        g2d.setColor(CodePreview.DIFFCOLOR_DELETED);
                        break;
                    case MODIFIED:
                        g2d.setColor(CodePreview.DIFFCOLOR_MODIFIED);
                        break;
                }

                // Draw the diff marker
                g2d.fillRect(0, startY, width, markHeight);
            }

            // Draw visible area indicator
            try {
                // Get current scroll position for both view ports
                Rectangle leftVisibleRect = leftScrollPane.getViewport().getViewRect();
                // Each view rectangle is in the text area's own pixel coordinates, so its top and
                // bottom edges are turned into offsets and then line numbers below.
                Rectangle rightVisibleRect = rightScrollPane.getViewport().getViewRect();

                // Convert view rectangles to line numbers
                int leftFirstVisibleLine = leftTextArea.getLineOfOffset(
                    leftTextArea.viewToModel2D(new Point(0, leftVisibleRect.y)));
                int leftLastVisibleLine =
                    leftTextArea.getLineOfOffset(
                        leftTextArea.viewToModel2D(
                            new Point(0, leftVisibleRect.y + leftVisibleRect.height)));

                int rightFirstVisibleLine =
                    rightTextArea.getLineOfOffset(
                        rightTextArea.viewToModel2D(new Point(0, rightVisibleRect.y)));
                int rightLastVisibleLine =
                    rightTextArea.getLineOfOffset(
                        rightTextArea.viewToModel2D(
                            new Point(0, rightVisibleRect.y + rightVisibleRect.height)));
                // The box covers the union of both visible ranges, from the topmost first line to
                // the bottommost last line.
                int firstVisibleLine = Math.min(leftFirstVisibleLine, rightFirstVisibleLine);
                int lastVisibleLine = Math.max(leftLastVisibleLine, rightLastVisibleLine);

                // Use the global total lines for both sides
                int viewStartY = (int)((float)(firstVisibleLine * height) / totalLines);
                int viewEndY = (int)((float)(lastVisibleLine * height) / totalLines);
                // At least 5 pixels tall, so the box stays visible in very long documents.
                int viewHeight = Math.max(5, viewEndY - viewStartY);

                // Alpha 40 lets the diff markers show through the fill; the darker outline marks
                // its edges.
                g2d.setColor(new Color(100, 100, 100, 40));
                g2d.fillRect(0, viewStartY, width, viewHeight);
                g2d.setColor(new Color(70, 70, 70));
                // The outline is width - 1 wide so its right edge falls inside the strip.
                g2d.drawRect(0, viewStartY, width - 1, viewHeight);
            } catch (Exception e) {
                // Ignore exceptions when drawing visible area indicator
            }

        } catch (Exception ex) {
            // A failure while drawing the markers stops the rest of the painting; it is printed,
            // and the background and any markers already drawn remain.
            ex.printStackTrace();
        }

        g2d.dispose();
    }
}
