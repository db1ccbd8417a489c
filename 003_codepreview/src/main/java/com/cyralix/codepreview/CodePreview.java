package com.cyralix.codepreview;

import com.cyralix.codepreview.util.CodePreviewUtil;
import com.github.difflib.DiffUtils;
import com.github.difflib.patch.AbstractDelta;
import com.github.difflib.patch.Patch;
import com.github.difflib.text.DiffRow;
import com.github.difflib.text.DiffRowGenerator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * 
 * Code preview with a side-by-side diff view of the new file against its old version.
 * 
 * Supports syntax highlighting for the following file types: c, h, cpp, hpp, java, py, bat, sh, js, json, xml,
 * properties, css, html, sql, md, markdown, bash, rb, php; other text-based files are shown as plain text.
 * 
 */
public class CodePreview {

	public static enum NormalViewEnmu {
		NORMAL, NOCOMPAREFILE, NODIFF
	}

	/** Added lines diff color. */
	public final static Color DIFFCOLOR_ADDED = new Color(255, 255, 0);

	/** Deleted lines diff color. */
	public final static Color DIFFCOLOR_DELETED = new Color(0, 0, 255);

	/** Modified lines diff color. */
	public final static Color DIFFCOLOR_MODIFIED = new Color(255, 0, 0);

	/** Gray light color. */
	public final static Color GRAY_LIGHT = new Color(192, 192, 192);

	private static JComponent codePreviewPanel;

	// ------Save and restore the last session------

	private static final Preferences prefs = Preferences.userNodeForPackage(CodePreview.class);
	private static final String OPENED_FILES_KEY = "openedFiles";
	private static final String SELECTED_FILE_KEY = "selectedFile";
	private static JTabbedPane currentTabbedPane;

	/**
	 * Create a code preview panel.
	 * 
	 * This method can be called separately to create a preview code view.
	 * 
	 * @return A preview code view. Only a JComponent object.
	 */
	public static JComponent createPartControl() {
		codePreviewPanel = new JPanel(new BorderLayout());

		// ---- Clear all preferences----
		clearAllPreferences();

		return codePreviewPanel;
	}

	private static void clearAllPreferences() {
		try {
			for (String key : prefs.keys()) {
				prefs.remove(key);
			}
			prefs.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void updateCodePreview() {
		// Clear the content of codePreviewPanel.
		codePreviewPanel.removeAll();

		// create a new codePreviewPanel.
		reCreateCodePreview();

		// Refresh the view.
		codePreviewPanel.revalidate();
		codePreviewPanel.repaint();
	}

	/**
	 * Reload the code preview view.
	 */
	public static void reCreateCodePreview() {

		String codePreviewFileRootPath = CodePreviewUtil.GetNewFilePath();
		File rootFolder = new File(codePreviewFileRootPath);

		// check whether the new file path is exist.
		if (rootFolder.exists() && rootFolder.isDirectory()) {
			codePreviewPanel.setLayout(new BorderLayout());

			// Set the split pane.
			JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			splitPane.setDividerLocation(250); // set the divider location

			// Create the right tabbed pane.
			JTabbedPane rightTabbedPane = new JTabbedPane();
			rightTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
			currentTabbedPane = rightTabbedPane;

			// Create a change listener for the right tabbed pane.
			rightTabbedPane.addChangeListener(e -> saveCurrentState());

			// Create the left file tree panel.
			FileTreePanel fileTreePanel = new FileTreePanel(rootFolder, rightTabbedPane);
			splitPane.setLeftComponent(fileTreePanel);// leftFileTreePanel
			splitPane.setRightComponent(rightTabbedPane);// rightTabPane panel

			codePreviewPanel.add(splitPane, BorderLayout.CENTER);// Add the split pane

			// Restore the last session.
			SwingUtilities.invokeLater(() -> restoreLastSession(rootFolder, rightTabbedPane));
		} else {
			// Sets error information if the root path does not exist.
			JLabel errorLabel = new JLabel("No code available for preview.");
			errorLabel.setHorizontalAlignment(SwingConstants.LEFT);
			codePreviewPanel.add(errorLabel, BorderLayout.NORTH);
		}
	}

	// -------------------Save and restore the last session-------------------

	private static void restoreLastSession(File rootFolder, JTabbedPane tabbedPane) {
		String openedFilesStr = prefs.get(OPENED_FILES_KEY, "");
		String selectedFileName = prefs.get(SELECTED_FILE_KEY, "");

		if (!openedFilesStr.isEmpty()) {
			String[] fileNames = openedFilesStr.split(";");
			int selectedIndex = -1;

			for (int i = 0; i < fileNames.length; i++) {
				String fileName = fileNames[i].trim();
				if (!fileName.isEmpty()) {
					File file = new File(fileName); // the tab's file path
					if (file != null && file.exists() && file.isFile()) {
						openFileSideBySideDiffView(file, tabbedPane);
						if (fileName.equals(selectedFileName)) {
							selectedIndex = tabbedPane.getTabCount() - 1;
						}
					}
				}
			}

			if (selectedIndex >= 0 && selectedIndex < tabbedPane.getTabCount()) {
				tabbedPane.setSelectedIndex(selectedIndex);
			}
		}
	}

	private static File findFileInDirectory(File directory, String fileName) {
		if (directory == null || !directory.isDirectory()) {
			return null;
		}

		File[] files = directory.listFiles();
		if (files == null) {
			return null;
		}

		// find the file in current directory
		for (File file : files) {
			if (file.isFile() && file.getName().equals(fileName)) {
				return file;
			}
		}

		// find the file in subdirectory
		for (File file : files) {
			if (file.isDirectory()) {
				File found = findFileInDirectory(file, fileName);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static void saveCurrentState() {
		if (currentTabbedPane == null) {
			return;
		}

		StringJoiner openedFiles = new StringJoiner(";");
		for (int i = 0; i < currentTabbedPane.getTabCount(); i++) {
			String tabTitle = currentTabbedPane.getToolTipTextAt(i);
			if (tabTitle != null && !tabTitle.trim().isEmpty()) {
				openedFiles.add(tabTitle.trim());
			}
		}

		String selectedFileName = "";
		int selectedIndex = currentTabbedPane.getSelectedIndex();
		if (selectedIndex >= 0 && selectedIndex < currentTabbedPane.getTabCount()) {
			selectedFileName = currentTabbedPane.getToolTipTextAt(selectedIndex);
		}

		prefs.put(OPENED_FILES_KEY, openedFiles.toString());
		prefs.put(SELECTED_FILE_KEY, (selectedFileName != null) ? selectedFileName : "");

		try {
			prefs.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A normal file view (without any diff).
	 */
	private static void openFileNormalView(File file, JTabbedPane tabbedPane) {
		String fileName = file.getName();

		// Checks whether the tab already exists (its tool tip is the file's path), if so, it switches.
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			if (file.getPath().equals(tabbedPane.getToolTipTextAt(i))) {
				tabbedPane.setSelectedIndex(i);
				saveCurrentState();
				return;
			}
		}

		RSyntaxTextArea textArea = new RSyntaxTextArea();
		textArea.setEditable(false);

		// Set the special configure of rsyntaxTextArea.
		initRSyntaxTextArea(textArea, fileName);

		RTextScrollPane scrollPane = new RTextScrollPane(textArea);
		scrollPane.setLineNumbersEnabled(true);
		scrollPane.setFoldIndicatorEnabled(true);

		// Add a check box at originToolBar.
		JCheckBox sideBySideDiffCheckBox = new JCheckBox("Side by side diff");
		sideBySideDiffCheckBox.setToolTipText("Side by side diff");
		sideBySideDiffCheckBox.addActionListener(e -> {
			boolean isSideBySideDiffChecked = sideBySideDiffCheckBox.isSelected();

			// Remove the current tab
			int currentIndex = tabbedPane.indexOfComponent(sideBySideDiffCheckBox.getParent().getParent());
			if (currentIndex >= 0) {
				tabbedPane.remove(currentIndex);

				// Open a side by side diff tab
				if (isSideBySideDiffChecked) {
					openFileSideBySideDiffView(file, tabbedPane);
				} else {
					openFileNormalView(file, tabbedPane);
				}
			}
		});

		JPanel contentPanel = new JPanel(new BorderLayout());

		JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		topPanel.add(sideBySideDiffCheckBox);

		contentPanel.add(topPanel, BorderLayout.NORTH);

		contentPanel.add(scrollPane, BorderLayout.CENTER);

		// Read the file content.
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			StringBuilder content = new StringBuilder();
			String line;

			while ((line = reader.readLine()) != null) {
				content.append(line).append("\n");
			}

			textArea.setText(content.toString());
			textArea.setCaretPosition(0);
		} catch (IOException e) {
			textArea.setText("Unable to read file: " + e.getMessage());
		}

		// Create a tab.
		tabbedPane.addTab(fileName, null, contentPanel, file.getPath());
		// get the new tab'index.
		int index = tabbedPane.getTabCount() - 1;

		JPanel titlePanel = createTabTitlePanel(fileName, tabbedPane);
		tabbedPane.setTabComponentAt(index, titlePanel);

		tabbedPane.setSelectedIndex(index);

		// Save the current state after a new tab is opened.
		saveCurrentState();
	}

	/**
	 * Opens a side-by-side diff view.
	 */
	public static void openFileSideBySideDiffView(File file, JTabbedPane tabbedPane) {
		String fileName = file.getName();
		String diffTabTitle = fileName;

		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			if (file.getPath().equals(tabbedPane.getToolTipTextAt(i))) {
				tabbedPane.setSelectedIndex(i);
				saveCurrentState();
				return;
			}
		}

		// Get the compare file: the same path under the old folder.
		File compareFileTemp = getOldFile(file);

		if (compareFileTemp.exists() && compareFileTemp.isFile()) {

			// Open the file to the normal view if there is no difference between source files andcompare files.
			if (!openFileSideBySideDiffView_CheckDiff(file, tabbedPane, fileName)) {
				// The file has no changes; open it using normal mode.
				openFileSideBySideDiffView_OpenNormalView(file, tabbedPane, fileName, NormalViewEnmu.NODIFF.ordinal());

				return;
			}

			// Create a main JSplitPane in the center.
			JSplitPane diffPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			diffPane.setResizeWeight(0.5); // set the weight to 0.5

			// Set the default position of the split pane center.
			diffPane.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					diffPane.setDividerLocation(0.5);
				}

				@Override
				public void componentShown(ComponentEvent e) {
					diffPane.setDividerLocation(0.5);
				}
			});

			SwingUtilities.invokeLater(() -> diffPane.setDividerLocation(0.5));

			// ---- Add Original ToolBar ----

			JCheckBox diffViewCheckBox = new JCheckBox("Side by side diff");
			diffViewCheckBox.setToolTipText("Side by side diff");
			diffViewCheckBox.setSelected(true); // set it to true
			diffViewCheckBox.addActionListener(e -> {
				boolean isSideBySideDiffChecked = diffViewCheckBox.isSelected();

				// Remove the current tab.
				int currentIndex = tabbedPane.indexOfComponent(diffViewCheckBox.getParent().getParent());
				if (currentIndex >= 0) {
					tabbedPane.remove(currentIndex);

					// Open a normal or diff tab file according to the state of diffViewCheckBox.
					if (isSideBySideDiffChecked) {
						openFileSideBySideDiffView(file, tabbedPane); // Open diff view.
					} else {
						openFileNormalView(file, tabbedPane); // Open normal view.
					}
				}
			});

			JPanel checkBoxPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			checkBoxPanel.add(diffViewCheckBox);

			// Add the difference color information of the source file and the latest file (added, deleted, and
			// modified).
			checkBoxPanel.add(new JLabel("      "));

			JLabel addedLabel = new JLabel(createColorIcon(DIFFCOLOR_ADDED));
			addedLabel.setToolTipText("Added Code");
			checkBoxPanel.add(addedLabel);
			checkBoxPanel.add(new JLabel("Added Code    "));

			JLabel removedLabel = new JLabel(createColorIcon(DIFFCOLOR_DELETED));
			removedLabel.setToolTipText("Deleted Code");
			checkBoxPanel.add(removedLabel);
			checkBoxPanel.add(new JLabel("Deleted Code    "));

			JLabel modifiedLabel = new JLabel(createColorIcon(DIFFCOLOR_MODIFIED));
			modifiedLabel.setToolTipText("Modified Code");
			checkBoxPanel.add(modifiedLabel);
			checkBoxPanel.add(new JLabel("Modified Code"));

			// ----Create code preview text pane of latest file ----
			RSyntaxTextArea codePreviewTextArea = new RSyntaxTextArea();
			codePreviewTextArea.setEditable(false);

			// init the configure of rsyntaxTextArea.
			initRSyntaxTextArea(codePreviewTextArea, fileName);

			// Create a scroll bar.
			RTextScrollPane codePreviewScrollPane = new RTextScrollPane(codePreviewTextArea);
			codePreviewScrollPane.setLineNumbersEnabled(true);
			codePreviewScrollPane.setFoldIndicatorEnabled(true);
			JPanel codePreviewPanel = new JPanel(new BorderLayout());
			JLabel codePreviewLabel = new JLabel("New File");
			codePreviewPanel.add(codePreviewLabel, BorderLayout.NORTH);
			codePreviewPanel.add(codePreviewScrollPane, BorderLayout.CENTER);

			// ---- Create a text pane of the compare file ----

			// Create compare file
			File compareFile = getOldFile(file);

			// Create compare text area.
			RSyntaxTextArea compareTextArea = new RSyntaxTextArea();
			compareTextArea.setEditable(false);

			// init the syntax highlighting of rsyntaxTextArea
			initRSyntaxTextArea(compareTextArea, fileName);

			// Create the compare file scroll bar.
			RTextScrollPane compareScrollPane = new RTextScrollPane(compareTextArea);
			compareScrollPane.setLineNumbersEnabled(true);
			compareScrollPane.setFoldIndicatorEnabled(true);

			JPanel compareFilePanel = new JPanel(new BorderLayout());
			JLabel compareFileLabel = new JLabel("Old File");
			compareFilePanel.add(compareFileLabel, BorderLayout.NORTH);
			compareFilePanel.add(compareScrollPane, BorderLayout.CENTER);

			// Reads the contents of the preview and compare files.
			List<String> codePreviewLines = new ArrayList<>();
			List<String> compareFileLines = new ArrayList<>();

			try {
				codePreviewLines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
				codePreviewTextArea.setText(String.join("\n", codePreviewLines));
				codePreviewTextArea.setCaretPosition(0);
			} catch (IOException e) {
				codePreviewTextArea.setText("Unable to read file: " + e.getMessage());
			}

			if (compareFile.exists() && compareFile.isFile()) {
				try {
					compareFileLines = Files.readAllLines(compareFile.toPath(), StandardCharsets.UTF_8);
					compareTextArea.setText(String.join("\n", compareFileLines));
					compareTextArea.setCaretPosition(0);
				} catch (IOException e) {
					compareTextArea.setText("Unable to read file: " + e.getMessage());
				}
			} else {
				compareTextArea.setText("Unable to read file");
			}

			// Compare the difference between two files and light the differences.

			try {

				Patch<String> patch = DiffUtils.diff(compareFileLines, codePreviewLines);

				// Create file difference statistics information panel.
				JPanel diffStatPanel = createDiffStatisticsPanel(patch);

				checkBoxPanel.add(Box.createHorizontalStrut(20)); // 可选：添加间距
				checkBoxPanel.add(diffStatPanel);

				JButton prevDiffBtn = new JButton("Previous difference");
				JButton nextDiffBtn = new JButton("Next difference");

				// Add Buttons to the right of check box.

				JPanel diffPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
				diffPanel.add(prevDiffBtn);
				diffPanel.add(nextDiffBtn);

				checkBoxPanel.add(Box.createHorizontalGlue()); // 推集布局到右边
				checkBoxPanel.add(diffPanel);

				// Create a data structure to store the line number of the difference.
				List<Integer> diffLines = new ArrayList<>();
				// The first aligned row of each difference: both views show the aligned text (highlightDifferences).
				List<DiffRow> alignedRows = DiffRowGenerator.create().build().generateDiffRows(compareFileLines, codePreviewLines);
				for (int i = 0; i < alignedRows.size(); i++) {
					if (alignedRows.get(i).getTag() != DiffRow.Tag.EQUAL && (i == 0 || alignedRows.get(i - 1).getTag() == DiffRow.Tag.EQUAL)) {
						diffLines.add(i);
					}
				}
				Collections.sort(diffLines); // line from smallest to largest.
				final int[] currentDiffIndex = { -1 };

				// Add previous and next functions.

				prevDiffBtn.addActionListener(e -> {
					if (diffLines.isEmpty()) {
						return;
					}
					currentDiffIndex[0]--;
					if (currentDiffIndex[0] < 0) {
						currentDiffIndex[0] = diffLines.size() - 1;
					}
					try {
						// Jump and set the mouse cursor.
						int line = diffLines.get(currentDiffIndex[0]);

						int offset = codePreviewTextArea.getLineStartOffset(line);
						codePreviewTextArea.setCaretPosition(offset);

						// Jump compare file textArea at the same time.
						compareTextArea
								.setCaretPosition(compareTextArea.getLineStartOffset(Math.min(line, compareTextArea.getLineCount() - 1)));
					} catch (BadLocationException ex) {
						ex.printStackTrace();
					}
				});

				nextDiffBtn.addActionListener(e -> {
					if (diffLines.isEmpty()) {
						return;
					}
					currentDiffIndex[0]++;
					if (currentDiffIndex[0] >= diffLines.size()) {
						currentDiffIndex[0] = 0;
					}
					try {
						int line = diffLines.get(currentDiffIndex[0]);
						int offset = codePreviewTextArea.getLineStartOffset(line);
						codePreviewTextArea.setCaretPosition(offset);

						// jump compare file textArea at the same time.
						compareTextArea
								.setCaretPosition(compareTextArea.getLineStartOffset(Math.min(line, compareTextArea.getLineCount() - 1)));
					} catch (BadLocationException ex) {
						ex.printStackTrace();
					}
				});

				// Align the two files and light the differences.
				highlightDifferences(codePreviewTextArea, compareTextArea, codePreviewLines, compareFileLines);

			} catch (Exception e) {
				e.printStackTrace();
			}

			diffPane.setLeftComponent(compareFilePanel);
			diffPane.setRightComponent(codePreviewPanel);

			// Synchronize the two files.
			setupSynchronizedScrolling(codePreviewScrollPane, compareScrollPane);

			JPanel diffMainPanel = new JPanel(new BorderLayout());
			DiffScrollViewPanel diffScrollViewPanel = createDiffScrollViewPanel(compareTextArea, codePreviewTextArea,
					compareScrollPane, codePreviewScrollPane, compareFileLines, codePreviewLines);
			diffMainPanel.add(diffScrollViewPanel, BorderLayout.WEST);
			diffMainPanel.add(diffPane, BorderLayout.CENTER);

			// The check box should be located at the top of the layout,
			// and the content (left and right text pane diff) at the center.
			JPanel contentPanel = new JPanel(new BorderLayout());

			// Set checkBoxPanel to the north.
			contentPanel.add(checkBoxPanel, BorderLayout.NORTH);
			contentPanel.add(diffMainPanel, BorderLayout.CENTER);

			// Set the line-to-line difference details.
			JPanel lineDetailPanel = creatLineDiffDetailPanel(compareTextArea, codePreviewTextArea);

			contentPanel.add(lineDetailPanel, BorderLayout.SOUTH);

			tabbedPane.addTab(diffTabTitle, null, contentPanel, file.getPath());

			int index = tabbedPane.getTabCount() - 1;
			JPanel titlePanel = createTabTitlePanel(diffTabTitle, tabbedPane);

			tabbedPane.setTabComponentAt(index, titlePanel);

			// Select new tab.
			tabbedPane.setSelectedIndex(index);

			// Save the current state after a new tab is opened.
			saveCurrentState();

		} else {
			// There is no compare file, so the file is opened in the normal view.
			openFileSideBySideDiffView_OpenNormalView(file, tabbedPane, fileName, NormalViewEnmu.NOCOMPAREFILE.ordinal());

		}
	}

	/**
	 * Line-by-line difference information.
	 */
	private static JPanel creatLineDiffDetailPanel(RSyntaxTextArea compareTextArea, RSyntaxTextArea codePreviewTextArea) {

		// Create the line difference details bar.

		JPanel lineDiffDetailPanel = new JPanel(new BorderLayout());
		lineDiffDetailPanel.setBorder(BorderFactory.createTitledBorder(""));

		JTextPane detailTextPane = new JTextPane();
		detailTextPane.setEditable(false);
		detailTextPane.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));

		// Add a scroll bar.
		JScrollPane detailScrollPane = new JScrollPane(detailTextPane);
		detailScrollPane.setPreferredSize(new Dimension(0, 120));

		lineDiffDetailPanel.add(detailScrollPane, BorderLayout.CENTER);
		lineDiffDetailPanel.setVisible(false); // visible for false

		// Add a mouse listener to the text area
		MouseAdapter lineClickListener = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				RSyntaxTextArea source = (RSyntaxTextArea) e.getSource();
				try {
					// Get the mouse click position and get the row number.
					int clickedOffset = source.viewToModel2D(e.getPoint());
					int clickedLine = source.getLineOfOffset(clickedOffset);

					// Determines the source text area and gets the line contents.
					boolean isCompareArea = (source == compareTextArea);
					RSyntaxTextArea otherArea = isCompareArea ? codePreviewTextArea : compareTextArea;

					String line = source.getText(source.getLineStartOffset(clickedLine),
							source.getLineEndOffset(clickedLine) - source.getLineStartOffset(clickedLine));
					String otherLine = "";
					if (clickedLine < otherArea.getLineCount()) {
						otherLine = otherArea.getText(otherArea.getLineStartOffset(clickedLine),
								otherArea.getLineEndOffset(clickedLine) - otherArea.getLineStartOffset(clickedLine));
					}

					// Determines whether the current row has a diff token.
					boolean hasDifference = false;
					for (Highlighter.Highlight highlight : source.getHighlighter().getHighlights()) {
						int startLine = source.getLineOfOffset(highlight.getStartOffset());
						int endLine = source.getLineOfOffset(highlight.getEndOffset());

						if (clickedLine >= startLine && clickedLine <= endLine) {
							hasDifference = true;
							break;
						}
					}

					// Show or hide the detail panel, and update the details as needed.
					if (hasDifference && !line.trim().isEmpty()) {
						showLineDifferenceDetails(detailTextPane, line, otherLine, isCompareArea, clickedLine + 1);
						lineDiffDetailPanel.setVisible(true);
					} else {
						lineDiffDetailPanel.setVisible(false);
					}
				} catch (BadLocationException ex) {
					ex.printStackTrace();
				}
			}
		};

		// Add to two text panes.

		compareTextArea.addMouseListener(lineClickListener);
		codePreviewTextArea.addMouseListener(lineClickListener);

		return lineDiffDetailPanel;
	}

	/**
	 * Build a custom scroll view panel.
	 */
	private static DiffScrollViewPanel createDiffScrollViewPanel(RSyntaxTextArea compareTextArea,
			RSyntaxTextArea codePreviewTextArea, RTextScrollPane compareScrollPane, RTextScrollPane codePreviewScrollPane,
			List<String> compareFileLines, List<String> codePreviewLines) {
		// Create a custom rolling view panel.
		DiffScrollViewPanel diffScrollViewPanel = new DiffScrollViewPanel(compareTextArea, codePreviewTextArea, compareScrollPane,
				codePreviewScrollPane);

		// Set line difference information.
		List<DiffScrollViewPanel.DiffInfo> diffInfoList = new ArrayList<>();

		try {
			// Use the Diff library to calculate differences.
			// The compare file is shown on the left side, and the new file on the right side.
			Patch<String> patch = DiffUtils.diff(compareFileLines, codePreviewLines);

			// Convert the difference information for display, in rows of the aligned text (highlightDifferences):
			// each difference takes as many rows as its longer side.
			int alignedShift = 0;
			for (AbstractDelta<String> delta : patch.getDeltas()) {
				int alignedStartLine = delta.getTarget().getPosition() + alignedShift;
				alignedShift += Math.max(delta.getSource().size(), delta.getTarget().size()) - delta.getTarget().size();
				switch (delta.getType()) {
				case INSERT:
					int insertStartLine = alignedStartLine;
					int insertEndLine = insertStartLine + delta.getTarget().getLines().size();
					diffInfoList.add(
							new DiffScrollViewPanel.DiffInfo(insertStartLine, insertEndLine, DiffScrollViewPanel.DiffType.ADDED, false));

					break;
				case DELETE:
					int deleteStartLine = alignedStartLine;
					int deleteEndLine = deleteStartLine + delta.getSource().getLines().size();
					diffInfoList.add(
							new DiffScrollViewPanel.DiffInfo(deleteStartLine, deleteEndLine, DiffScrollViewPanel.DiffType.DELETED, true));

					break;
				case CHANGE:
					// The right side (modified position) - the new file.
					int rightModifyStartLine = alignedStartLine;
					int rightModifyEndLine = rightModifyStartLine + delta.getTarget().getLines().size();
					diffInfoList.add(new DiffScrollViewPanel.DiffInfo(rightModifyStartLine, rightModifyEndLine,
							DiffScrollViewPanel.DiffType.MODIFIED, false));
					// The left side (original location) - the compare file.
					int leftModifyStartLine = alignedStartLine;
					int leftModifyEndLine = leftModifyStartLine + delta.getSource().getLines().size();
					diffInfoList.add(new DiffScrollViewPanel.DiffInfo(leftModifyStartLine, leftModifyEndLine,
							DiffScrollViewPanel.DiffType.MODIFIED, true));
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Set line-to-line diff information.
		diffScrollViewPanel.setDiffInfoList(diffInfoList);

		return diffScrollViewPanel;
	}

	private static void openFileSideBySideDiffView_OpenNormalView(File file, JTabbedPane tabbedPane, String fileName,
			int normalViewFlag) {
		RSyntaxTextArea textArea = new RSyntaxTextArea();
		textArea.setEditable(false);

		// init the configure of rsyntaxTextArea.
		initRSyntaxTextArea(textArea, fileName);

		RTextScrollPane scrollPane = new RTextScrollPane(textArea);
		scrollPane.setLineNumbersEnabled(true);
		scrollPane.setFoldIndicatorEnabled(true);

		// Add a check box at originToolBar.

		JCheckBox sideBySideDiffCheckBox = new JCheckBox("Side-by-side diff");
		sideBySideDiffCheckBox.setToolTipText("The compared file does not exist.");
		sideBySideDiffCheckBox.setEnabled(false);

		// Add a check box at the top.
		JPanel contentPanel = new JPanel(new BorderLayout());

		JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		topPanel.add(sideBySideDiffCheckBox);

		// Prompt based on file diff type.
		String tipsStr = "";
		if (normalViewFlag == NormalViewEnmu.NOCOMPAREFILE.ordinal()) {
			tipsStr = "First created file.";
		} else if (normalViewFlag == NormalViewEnmu.NODIFF.ordinal()) {
			tipsStr = "No changes in the file.";
		}

		if (!tipsStr.equals("")) {
			JLabel infoLabel = new JLabel(tipsStr);
			infoLabel.setForeground(Color.BLUE);
			topPanel.add(infoLabel);
		}

		contentPanel.add(topPanel, BorderLayout.NORTH); // Add the check box panel at the top.

		contentPanel.add(scrollPane, BorderLayout.CENTER);

		// Read the file content.
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			StringBuilder content = new StringBuilder();
			String line;

			while ((line = reader.readLine()) != null) {
				content.append(line).append("\n");
			}

			textArea.setText(content.toString());
			textArea.setCaretPosition(0);
		} catch (IOException e) {
			textArea.setText("Unable to read file: " + e.getMessage());
		}

		// Create a tab.
		tabbedPane.addTab(fileName, null, contentPanel, file.getPath());
		// Get the new tab's index.
		int index = tabbedPane.getTabCount() - 1;

		JPanel titlePanel = createTabTitlePanel(fileName, tabbedPane);
		tabbedPane.setTabComponentAt(index, titlePanel);

		tabbedPane.setSelectedIndex(index);

		// Save the current state after a new tab is opened.
		saveCurrentState();
	}

	/**
	 * Check whether there is a difference between the source and backup files.
	 * 
	 * @param file       The file to check for.
	 * @param tabbedPane The JTabbedPane.
	 * @param fileName   The name of the file.
	 * @return Return The existence of the difference. Return false if either file cannot be read.
	 */
	private static boolean openFileSideBySideDiffView_CheckDiff(File file, JTabbedPane tabbedPane, String fileName) {

		File compareFileTemp = getOldFile(file);

		try {
			List<String> codePreviewLines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
			List<String> compareFileLines = Files.readAllLines(compareFileTemp.toPath(), StandardCharsets.UTF_8);

			// Compares the difference between two files.

			Patch<String> patch = DiffUtils.diff(compareFileLines, codePreviewLines);

			return !patch.getDeltas().isEmpty();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	private static void initRSyntaxTextArea(RSyntaxTextArea textArea, String fileName) {
		textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
		textArea.setCodeFoldingEnabled(true);
		textArea.setAnimateBracketMatching(true);
		textArea.setAntiAliasingEnabled(true);
		textArea.setAutoIndentEnabled(true);
		textArea.setBracketMatchingEnabled(true);
		textArea.setPopupMenu(null);

		String fileExtensionStr = getFileExtensionStr(fileName).toLowerCase();
		setSyntaxHighlightStyle(textArea, fileExtensionStr);

	}

	/**
	 * Create and return a tab (a JPanel) that includes both the title and the close button.
	 * 
	 * @param title      The title of the new tab component.
	 * @param tabbedPane The JTabbedPane obj.
	 * @return Return the generated new tab component panel.
	 */
	private static JPanel createTabTitlePanel(String title, JTabbedPane tabbedPane) {
		JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		titlePanel.setOpaque(false);

		JLabel titleLabel = new JLabel(title);
		titleLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {

				if (e.getClickCount() == 1) {
					int selectedIndex = tabbedPane.indexOfTabComponent(titlePanel);
					tabbedPane.setSelectedIndex(selectedIndex);

					// Save the current state after the tab is selected.
					saveCurrentState();
				}
			}
		});

		// Context menu implementation
		JPopupMenu popupMenu = new JPopupMenu();
		JMenuItem closeItem = new JMenuItem("Close");
		JMenuItem closeOthers = new JMenuItem("Close all but this");
		JMenuItem closeAll = new JMenuItem("Close all");

		closeItem.addActionListener(e -> {
			int index = tabbedPane.indexOfTabComponent(titlePanel);
			if (index != -1) {
				tabbedPane.remove(index);

				// Save the current state after the tab is closed.
				saveCurrentState();
			}
		});

		closeOthers.addActionListener(e -> {
			int index = tabbedPane.indexOfTabComponent(titlePanel);
			if (index != -1) {
				// Save the currently selected tab
				Component selectedComponent = tabbedPane.getComponentAt(index);
				String filePath = tabbedPane.getToolTipTextAt(index);

				tabbedPane.removeAll();

				tabbedPane.addTab(title, null, selectedComponent, filePath);
				tabbedPane.setTabComponentAt(0, titlePanel);

				// Save the current state after the tab is closed
				saveCurrentState();
			}
		});

		closeAll.addActionListener(e -> {
			tabbedPane.removeAll();

			// Clear all the preference.
			clearAllPreferences();
		});

		popupMenu.add(closeItem);
		popupMenu.add(closeOthers);
		popupMenu.add(closeAll);

		// Add the right-click menu to the title label
		titleLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					popupMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					popupMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		});

		JButton closeButton = new JButton("X");
		closeButton.setFont(new Font("Arial", Font.BOLD, 10));
		closeButton.setPreferredSize(new Dimension(17, 17));
		closeButton.setMargin(new Insets(0, 0, 0, 0));
		closeButton.setContentAreaFilled(false);
		closeButton.setBorderPainted(false);
		closeButton.setFocusable(false); // Remove the focus border.
		closeButton.setToolTipText("Close");
		closeButton.addActionListener(e -> {// Find the current tabIndex of the new tab.

			int index = tabbedPane.indexOfTabComponent(titlePanel);
			if (index != -1) {
				tabbedPane.remove(index);

				// Save the current state after the tab is closed.
				saveCurrentState();
			}

		});

		// mouse over
		closeButton.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseEntered(java.awt.event.MouseEvent evt) {
				closeButton.setBorderPainted(true);
			}

			@Override
			public void mouseExited(java.awt.event.MouseEvent evt) {
				closeButton.setBorderPainted(false);
			}
		});

		// add titleLabel and closeButton to titlePanel.
		titlePanel.add(titleLabel);
		titlePanel.add(closeButton);

		return titlePanel;
	}

	/**
	 * Get the file name extension.
	 * 
	 * @param fileName The full file name (e.g., example.txt).
	 * @return Return the file type. If the file has no extension, return an empty string.
	 */
	private static String getFileExtensionStr(String fileName) {
		int index = fileName.lastIndexOf('.');
		if (index >= 0) {
			return fileName.substring(index + 1);
		}
		return "";
	}

	/**
	 * Set the syntax highlighting style for a given text area based on the file extension.
	 * 
	 * @param textArea          The text area to set the syntax highlighting for.
	 * @param fileExtensionStr  The file extension (e.g., c,h,cpp,hpp,java,py,bat,sh,js,json,xml,properties,css,html,htm,sql,md,markdown,bash,rb,php).
	 */
	private static void setSyntaxHighlightStyle(RSyntaxTextArea textArea, String fileExtensionStr) {

		switch (fileExtensionStr) {
		case "c":
		case "h":
			textArea.setSyntaxEditingStyle(RSyntaxTextArea.SYNTAX_STYLE_C);
			break;
		case "cpp":
		case "hpp":
			textArea.setSyntaxEditingStyle(RSyntaxTextArea.SYNTAX_STYLE_CPLUSPLUS);
			break;
		case "java":
			textArea.setSyntaxEditingStyle(RSyntaxTextArea.SYNTAX_STYLE_JAVA);
			break;
		case "py":
			textArea.setSyntaxEditingStyle(RSyntaxTextArea.SYNTAX_STYLE_PYTHON);
			break;
		case "bat":
			textArea.setSyntaxEditingStyle(RSyntaxTextArea.SYNTAX_STYLE_WINDOWS_BATCH);
			break;
		case "sh":
		case "bash":
			textArea.setSyntaxEditingStyle(RSyntaxTextArea.SYNTAX_STYLE_UNIX_SHELL);
			break;
		case "js":
			textArea.setSyntaxEditingStyle(RSyntaxTextArea.SYNTAX_STYLE_JAVASCRIPT);
			break;
		case "json":
			textArea.setSyntaxEditingStyle(RSyntaxTextArea.SYNTAX_STYLE_JSON);
			break;
		case "xml":
			textArea.setSyntaxEditingStyle(RSyntaxTextArea.SYNTAX_STYLE_XML);
			break;
		case "properties":
			textArea.setSyntaxEditingStyle(RSyntaxTextArea.SYNTAX_STYLE_PROPERTIES_FILE);
			break;
		case "css":
			textArea.setSyntaxEditingStyle(RSyntaxTextArea.SYNTAX_STYLE_CSS);
			break;
		case "html":
		case "htm":
			textArea.setSyntaxEditingStyle(RSyntaxTextArea.SYNTAX_STYLE_HTML);
			break;
		case "sql":
			textArea.setSyntaxEditingStyle(RSyntaxTextArea.SYNTAX_STYLE_SQL);
			break;
		case "md":
		case "markdown":
			textArea.setSyntaxEditingStyle(RSyntaxTextArea.SYNTAX_STYLE_MARKDOWN);
			break;
		case "rb":
			textArea.setSyntaxEditingStyle(RSyntaxTextArea.SYNTAX_STYLE_RUBY);
			break;
		case "php":
			textArea.setSyntaxEditingStyle(RSyntaxTextArea.SYNTAX_STYLE_PHP);
			break;
		case "txt":
		default:
			textArea.setSyntaxEditingStyle(RSyntaxTextArea.SYNTAX_STYLE_NONE);
			break;
		}
	}

	/**
	 * Compare two files and highlight the differences.
	 */
	private static void highlightDifferences(RSyntaxTextArea codePreviewTextArea, RSyntaxTextArea compareTextArea,
			List<String> codePreviewLines, List<String> compareLines) {

		List<String> alignedCodePreviewLines = new ArrayList<>();
		List<String> alignedCompareLines = new ArrayList<>();

		// Use DiffRowGenerator to generate the difference between the two texts.
		DiffRowGenerator generator = DiffRowGenerator.create().showInlineDiffs(false) // Disable line internal diff.
				.inlineDiffByWord(true).ignoreWhiteSpaces(false).lineNormalizer(line -> line) // The panes show the code, not HTML.
				.build();
		try {

			List<DiffRow> rows = generator.generateDiffRows(compareLines, codePreviewLines);

			for (int i = 0; i < rows.size(); i++) {
				DiffRow row = rows.get(i);
				switch (row.getTag()) {
				case INSERT:
					// Handling new lines.
					alignedCodePreviewLines.add(row.getNewLine());
					alignedCompareLines.add("");
					break;
				case DELETE:
					// Handling row deletion.
					alignedCodePreviewLines.add("");
					alignedCompareLines.add(row.getOldLine());
					break;
				case CHANGE:
					// Change the line.
					alignedCodePreviewLines.add(row.getNewLine());
					alignedCompareLines.add(row.getOldLine());
					break;
				case EQUAL:
					// Add the line directly.
					alignedCodePreviewLines.add(row.getNewLine());
					alignedCompareLines.add(row.getOldLine());
					break;
				}
			}

			// Update the content of the text area.
			codePreviewTextArea.setText(String.join("\n", alignedCodePreviewLines));
			compareTextArea.setText(String.join("\n", alignedCompareLines));

			codePreviewTextArea.setCaretPosition(0);
			compareTextArea.setCaretPosition(0);

			List<DiffRow> alignedRows = new ArrayList<>();

			for (int i = 0; i < alignedCodePreviewLines.size() && i < alignedCompareLines.size(); i++) {
				String rightLine = alignedCodePreviewLines.get(i);
				String leftLine = alignedCompareLines.get(i);

				if (leftLine.isEmpty() && !rightLine.isEmpty()) {
					alignedRows.add(new DiffRow(DiffRow.Tag.INSERT, leftLine, rightLine));
				} else if (!leftLine.isEmpty() && rightLine.isEmpty()) {
					alignedRows.add(new DiffRow(DiffRow.Tag.DELETE, leftLine, rightLine));
				} else if (leftLine.equals(rightLine)) {
					alignedRows.add(new DiffRow(DiffRow.Tag.EQUAL, leftLine, rightLine));
				} else {
					alignedRows.add(new DiffRow(DiffRow.Tag.CHANGE, leftLine, rightLine));
				}
			}

			applyDiffHighlight(codePreviewTextArea, compareTextArea, alignedRows);

		} catch (Exception e) {
			e.printStackTrace();
			codePreviewTextArea.setText(String.join("\n", codePreviewLines));
			compareTextArea.setText(String.join("\n", compareLines));

		}
	}

	/**
	 * Highlights the differences between two text areas based on the provided diff rows.
	 * 
	 * @param rightTextArea The text area on the new file side.
	 * @param leftTextArea  The text area on the compare file side.
	 * @param rows          The list of diff rows representing the differences.
	 */
	private static void applyDiffHighlight(RSyntaxTextArea rightTextArea, RSyntaxTextArea leftTextArea, List<DiffRow> rows) {
		// Clear previos highlight
		rightTextArea.getHighlighter().removeAllHighlights();
		leftTextArea.getHighlighter().removeAllHighlights();

		// Set the highlight color.
		DefaultHighlighter.DefaultHighlightPainter addedPainter = new DefaultHighlighter.DefaultHighlightPainter(DIFFCOLOR_ADDED);
		DefaultHighlighter.DefaultHighlightPainter deletedPainter = new DefaultHighlighter.DefaultHighlightPainter(DIFFCOLOR_DELETED);
		DefaultHighlighter.DefaultHighlightPainter modifiedPainter = new DefaultHighlighter.DefaultHighlightPainter(DIFFCOLOR_MODIFIED);

		// line counter
		int leftLine = 0;
		int rightLine = 0;

		try {
			for (DiffRow row : rows) {
				switch (row.getTag()) {
				case INSERT:
					// Handle highlight.
					if (rightLine < rightTextArea.getLineCount()) {
						int startOffset = rightTextArea.getLineStartOffset(rightLine);
						int endOffset = rightTextArea.getLineEndOffset(rightLine);
						if (endOffset - startOffset > 1) {
							rightTextArea.getHighlighter().addHighlight(startOffset, endOffset - 1, addedPainter);
						}
					}
					leftLine++;
					rightLine++;
					break;
				case DELETE:
					if (leftLine < leftTextArea.getLineCount()) {
						int startOffset = leftTextArea.getLineStartOffset(leftLine);
						int endOffset = leftTextArea.getLineEndOffset(leftLine);
						if (endOffset - startOffset > 1) {
							leftTextArea.getHighlighter().addHighlight(startOffset, endOffset - 1, deletedPainter);
						}
					}
					leftLine++;
					rightLine++;
					break;
				case CHANGE:
					// Both sides highlight.
					if (rightLine < rightTextArea.getLineCount()) {
						int startOffset = rightTextArea.getLineStartOffset(rightLine);
						int endOffset = rightTextArea.getLineEndOffset(rightLine);
						if (endOffset - startOffset > 1) {
							rightTextArea.getHighlighter().addHighlight(startOffset, endOffset - 1, modifiedPainter);
						}
					}
					if (leftLine < leftTextArea.getLineCount()) {
						int startOffset = leftTextArea.getLineStartOffset(leftLine);
						int endOffset = leftTextArea.getLineEndOffset(leftLine);
						if (endOffset - startOffset > 1) {
							leftTextArea.getHighlighter().addHighlight(startOffset, endOffset - 1, modifiedPainter);
						}
					}
					leftLine++;
					rightLine++;
					break;
				case EQUAL:
					// Move to the next line, no highlight.
					leftLine++;
					rightLine++;
					break;
				}
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create a color icon.
	 */
	private static ImageIcon createColorIcon(Color color) {
		int width = 12;
		int height = 12;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.BLACK);
		g.drawRect(0, 0, width - 1, height - 1);
		g.dispose();
		return new ImageIcon(image);
	}

	/**
	 * Create a panel that contains the difference between the source and backup files.
	 */
	private static JPanel createDiffStatisticsPanel(Patch<String> patch) {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		int insertNumb = 0; // Added numb.
		int deletNumb = 0; // Deleted numb.
		int modifyNumb = 0; // Modified numb.
		int totalChangedNumb = 0; // Total changed numb.

		for (AbstractDelta<String> delta : patch.getDeltas()) {
			switch (delta.getType()) {
			case INSERT:
				insertNumb += delta.getTarget().getLines().size();
				totalChangedNumb += delta.getTarget().getLines().size();
				break;
			case DELETE:
				deletNumb += delta.getSource().getLines().size();
				totalChangedNumb += delta.getSource().getLines().size();
				break;
			case CHANGE:
				int sourceSize = delta.getSource().getLines().size();
				int targetSize = delta.getTarget().getLines().size();
				modifyNumb += Math.max(sourceSize, targetSize);
				totalChangedNumb += Math.max(sourceSize, targetSize);
				break;
			}
		}

		JLabel diffStatisticsLabel = new JLabel(String.format("Difference Statistics(%d): Added(%d)  Deleted(%d)  Modified(%d)",
				totalChangedNumb, insertNumb, deletNumb, modifyNumb));
		diffStatisticsLabel.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 12));
		panel.add(diffStatisticsLabel);

		return panel;
	}

	/**
	 * Set up synchronized scrolling for two RTextScrollPane components.
	 *
	 * This method synchronizes both the vertical and horizontal scroll bars of the provided
	 * RTextScrollPane objects so that they scroll together.
	 * 
	 * @param scrollPane1  The first RTextScrollPane to synchronize.
	 * @param scrollPane2  The second RTextScrollPane to synchronize.
	 */
	private static void setupSynchronizedScrolling(RTextScrollPane scrollPane1, RTextScrollPane scrollPane2) {
		JScrollBar vJScrollBar1 = scrollPane1.getVerticalScrollBar();
		JScrollBar vJScrollBar2 = scrollPane2.getVerticalScrollBar();

		AdjustmentListener[] vListeners = new AdjustmentListener[2];

		vListeners[0] = new AdjustmentListener() {
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				vJScrollBar2.removeAdjustmentListener(vListeners[1]); // Remove listen to prevent recursion.
				vJScrollBar2.setValue(e.getValue());
				vJScrollBar2.addAdjustmentListener(vListeners[1]);
			}
		};

		vListeners[1] = new AdjustmentListener() {
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				vJScrollBar1.removeAdjustmentListener(vListeners[0]);
				vJScrollBar1.setValue(e.getValue());
				vJScrollBar1.addAdjustmentListener(vListeners[0]);
			}
		};

		// Add listen
		vJScrollBar1.addAdjustmentListener(vListeners[0]);
		vJScrollBar2.addAdjustmentListener(vListeners[1]);

		// Horizontal scroll
		JScrollBar hJScrollBar1 = scrollPane1.getHorizontalScrollBar();
		JScrollBar hJScrollBar2 = scrollPane2.getHorizontalScrollBar();

		AdjustmentListener[] hListeners = new AdjustmentListener[2];

		hListeners[0] = new AdjustmentListener() {
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				hJScrollBar2.removeAdjustmentListener(hListeners[1]);
				hJScrollBar2.setValue(e.getValue());
				hJScrollBar2.addAdjustmentListener(hListeners[1]);
			}
		};

		hListeners[1] = new AdjustmentListener() {
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				hJScrollBar1.removeAdjustmentListener(hListeners[0]);
				hJScrollBar1.setValue(e.getValue());
				hJScrollBar1.addAdjustmentListener(hListeners[0]);
			}
		};

		// Add listen
		hJScrollBar1.addAdjustmentListener(hListeners[0]);
		hJScrollBar2.addAdjustmentListener(hListeners[1]);
	}

	/**
	 * Displays line-to-line difference details, including differences for each character and new file markers.
	 * 
	 * @param detailTextPane  The text pane to display the details.
	 * @param line1           The content of the first line.
	 * @param line2           The content of the second line.
	 * @param isLeftSource    Indicates whether the left text area is the source.
	 * @param lineNumber      The line number for which the details are displayed.
	 */
	private static void showLineDifferenceDetails(JTextPane detailTextPane, String line1, String line2, boolean isLeftSource,
			int lineNumber) {
		// Determine the source and target lines based on the selected text area.
		String oldLine = isLeftSource ? line1 : line2;
		String newLine = isLeftSource ? line2 : line1;

		// Determines the type of difference in this row and sets the prompt information.
		String diffTypeHint = "";
		String diffTypeColor = "";
		boolean isDeleted = false;
		boolean isAdded = false;

		// Check old file, Is it new file?
		if (oldLine.trim().isEmpty() && !newLine.trim().isEmpty()) {
			diffTypeHint = "New file added";
			diffTypeColor = String.format("#%02X%02X%02X", GRAY_LIGHT.getRed(), GRAY_LIGHT.getGreen(), GRAY_LIGHT.getBlue());

			isAdded = true;
		} else if (!oldLine.trim().isEmpty() && newLine.trim().isEmpty()) {
			diffTypeHint = "New file deleted";
			diffTypeColor = String.format("#%02X%02X%02X", GRAY_LIGHT.getRed(), GRAY_LIGHT.getGreen(), GRAY_LIGHT.getBlue());

			isDeleted = true;
		} else if (!oldLine.trim().isEmpty() && !newLine.trim().isEmpty() && !oldLine.equals(newLine)) {
			diffTypeHint = "New file modified";
			diffTypeColor = String.format("#%02X%02X%02X", GRAY_LIGHT.getRed(), GRAY_LIGHT.getGreen(), GRAY_LIGHT.getBlue());
		}

		// Split each line of text into characters and store them in a list.
		List<String> oldChars = new ArrayList<>();
		List<String> newChars = new ArrayList<>();
		for (char c : oldLine.toCharArray()) {
			oldChars.add(String.valueOf(c));
		}
		for (char c : newLine.toCharArray()) {
			newChars.add(String.valueOf(c));
		}

		try {
			// Use DiffUtils to calculate differences at the character level.
			Patch<String> patch = DiffUtils.diff(oldChars, newChars);

			// create HTML format information.
			StringBuilder htmlBuilder = new StringBuilder();
			htmlBuilder.append("<html><body style='font-family: monospace;'>");

			// Add diff type prompt information.
			if (!diffTypeHint.isEmpty()) {
				htmlBuilder.append("<div style='margin-bottom: 5px; padding: 3px; background-color: ").append(diffTypeColor)
						.append("; border-radius: 3px;'>");
				htmlBuilder.append("<b>Line ").append(lineNumber).append(" - ").append(diffTypeHint).append("</b>");
				htmlBuilder.append("</div>");
				htmlBuilder.append("<div style='margin-bottom: 5px;'><b>Line Difference Details:</b></div>");
			} else {
				htmlBuilder.append(
						"<div style='margin-bottom: 5px; padding: 3px; background-color: #E6F3FF; border-radius: 3px;'>");
				htmlBuilder.append("<b>Line ").append(lineNumber).append("</b>");
				htmlBuilder.append("</div>");
				htmlBuilder.append("<div style='margin-bottom: 5px;'><b>No Difference:</b></div>");
			}

			// old text line details.
			if (isDeleted) {// New file deleted
				htmlBuilder.append("<div><b>&gt;&gt; New File Deleted:</b> ");
				for (String c : oldChars) {
					htmlBuilder.append(escapeHtml(c));
				}
				htmlBuilder.append("</div>");
			} else if (isAdded) {// New file added.
				htmlBuilder.append("<div><b>&gt;&gt; New File Added:</b> ");
				for (String c : newChars) {
					htmlBuilder.append(escapeHtml(c));
				}
				htmlBuilder.append("</div>");
			} else {// General text changes.

				htmlBuilder.append("<div><b>&lt;&lt; Old File:</b> ");
				int oldIndex = 0;
				for (AbstractDelta<String> delta : patch.getDeltas()) {
					// Processing unchanged fragments
					for (int i = oldIndex; i < delta.getSource().getPosition(); i++) {
						htmlBuilder.append(escapeHtml(oldChars.get(i)));
					}
					// Handling changing fragments (red background)
					htmlBuilder.append("<span style='background-color: #FF0000;'>");
					for (String c : delta.getSource().getLines()) {
						htmlBuilder.append(escapeHtml(c));
					}
					htmlBuilder.append("</span>");
					oldIndex = delta.getSource().getPosition() + delta.getSource().getLines().size();
				}
				// Process the remaining unchanged fragments.
				for (int i = oldIndex; i < oldChars.size(); i++) {
					htmlBuilder.append(escapeHtml(oldChars.get(i)));
				}
				htmlBuilder.append("</div>");

				// New text line details.
				htmlBuilder.append("<div><b>&gt;&gt; New File:</b> ");
				int newIndex = 0;
				for (AbstractDelta<String> delta : patch.getDeltas()) {
					// Processing unchanged fragments
					for (int i = newIndex; i < delta.getTarget().getPosition(); i++) {
						htmlBuilder.append(escapeHtml(newChars.get(i)));
					}
					// Handle changing fragments (red background)
					htmlBuilder.append("<span style='background-color: #FF0000;'>");
					for (String c : delta.getTarget().getLines()) {
						htmlBuilder.append(escapeHtml(c));
					}
					htmlBuilder.append("</span>");
					newIndex = delta.getTarget().getPosition() + delta.getTarget().getLines().size();
				}
				// Process the remaining unchanged fragments.
				for (int i = newIndex; i < newChars.size(); i++) {
					htmlBuilder.append(escapeHtml(newChars.get(i)));
				}
				htmlBuilder.append("</div>");
			}

			htmlBuilder.append("</body></html>");

			// Set detail panel.
			detailTextPane.setContentType("text/html");
			detailTextPane.setText(htmlBuilder.toString());

		} catch (Exception e) {
			// If an error occurs, plain text is displayed.
			detailTextPane.setContentType("text/plain");
			detailTextPane.setText("Failed to analyze line difference for line " + lineNumber + ".");
			e.printStackTrace();
		}
	}

	// The escape function handles special HTML characters.
	private static String escapeHtml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace(" ", "&nbsp;").replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
	}

	/**
	 * The old version of a file of the new folder: the file at the same path under the old folder.
	 */
	private static File getOldFile(File file) {
		Path newRoot = Paths.get(CodePreviewUtil.GetNewFilePath()).toAbsolutePath();
		return new File(CodePreviewUtil.GetOldFilePath(), newRoot.relativize(file.toPath().toAbsolutePath()).toString());
	}

	/**
	 * Check whether the file has any modifications.
	 * 
	 * @param file The file to check.
	 * @return true if the file is different from its backup, false otherwise (and false if the backup does not exist).
	 */
	public static boolean isFileDifferent(File file) {

		if (file == null || !file.exists() || !file.isFile()) {
			return false;
		}

		File oldFile = getOldFile(file);

		if (!oldFile.exists() || !oldFile.isFile()) {
			return false; // If there is no backup file, it is not considered to have a difference.
		}

		try {
			List<String> newFileLines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
			List<String> oldFileLines = Files.readAllLines(oldFile.toPath(), StandardCharsets.UTF_8);

			// Calculate the difference between the new file and the original file using the Diff library.

			Patch<String> patch = DiffUtils.diff(oldFileLines, newFileLines);
			return !patch.getDeltas().isEmpty(); // If there is a difference, return true.

		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Check whether the file is a first created file.
	 * 
	 * @param file The file to check.
	 * @return true if the backup file does not exist, false otherwise.
	 */
	public static boolean isNewFile(File file) {

		if (file == null || !file.exists() || !file.isFile()) {
			return false;
		}

		File oldFile = getOldFile(file);

		return !oldFile.exists();
	}
}
