/*
 * Tests of the code preview, each built on the JUnit temp folder: they write old and new copies of
 * files, open side-by-side diff tabs through CodePreview on the Swing event thread, and copy what
 * the components show into plain lists or arrays. Those are asserted only after invokeAndWait
 * returns. The find helper collects components of one type from a component tree for every test.
 * Every test that sets osgi.install.area clears it in a finally block, so a failing assertion does
 * not leave it set for the tests that run after it.
 */
package com.cyralix.codepreview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyralix.codepreview.util.CodePreviewUtil;
import com.cyralix.venustool.GeneralPathUtil;
import com.cyralix.venustool.mcuxmlinfo.McuFactory;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Code Preview shows what code generation would change in the project's inc/ and src/ files. */
class CodePreviewTest {
	/**
	 * JUnit gives each test a fresh folder, and every file and link the tests create lies under
	 * it.
	 */
	@TempDir
	Path dir;

	@Test
	void previewMarksCreatedChangedAndUnchangedFiles() throws Exception {
		System.setProperty("osgi.install.area", dir.resolve("eclipse").toString());
		try {
			preview();
		} finally {
			System.clearProperty("osgi.install.area");
		}
	}

	private void preview() throws Exception {
		// ResourcePath is a static field, set before the MCU is selected; the assertion stops the
		// test at once if selectMcu returns false.
		GeneralPathUtil.ResourcePath = "install/Resource/";
		assertTrue(McuFactory.selectMcu("GD32F303CCT6"));
		Path project = dir.resolve("project");
		Files.createDirectories(project.resolve("src"));
		// inc/peri_init.h starts as "old", so generation should change it; src has no peri_init.c,
		// so that file should count as new; main.c is expected to come back as it was written.
		Files.writeString(Files.createDirectories(project.resolve("inc")).resolve("peri_init.h"), "old\n");
		Files.writeString(project.resolve("src/main.c"), "int main(void)\n{\n}\n");

		// After generation, the three File objects name paths under the preview's new-file root,
		// which the three assertions below classify.
		CodePreviewUtil.updateTemplateFile(project.toString());
		File newRoot = new File(CodePreviewUtil.GetNewFilePath());
		File changed = new File(newRoot, "inc/peri_init.h");
		File created = new File(newRoot, "src/peri_init.c");
		File same = new File(newRoot, "src/main.c");
		// Each of the three files lands in a different case: the changed file is different but not
		// new, the created one is new, and the unchanged one is neither.
		assertTrue(CodePreview.isFileDifferent(changed) && !CodePreview.isNewFile(changed));
		assertTrue(CodePreview.isNewFile(created));
		assertFalse(CodePreview.isFileDifferent(same) || CodePreview.isNewFile(same));

		List<String> texts = new ArrayList<>();
		// invokeAndWait builds and reads the Swing views on the event thread and blocks until they
		// are done, so texts is full before the assertions below run.
		SwingUtilities.invokeAndWait(() -> {
			JComponent view = CodePreview.createPartControl();
			CodePreview.updateCodePreview();
			// The first tabbed pane in depth-first order is the one the three files are opened
			// into.
			JTabbedPane tabs = find(view, JTabbedPane.class, new ArrayList<>()).get(0);
			CodePreview.openFileSideBySideDiffView(changed, tabs);
			CodePreview.openFileSideBySideDiffView(created, tabs);
			CodePreview.openFileSideBySideDiffView(same, tabs);
			for (int i = 0; i < tabs.getTabCount(); i++) {
				// Each entry is the tab title followed by every label and button text in the tab,
				// joined by '|', so one contains check finds a message wherever it sits in the
				// tab.
				StringBuilder tab = new StringBuilder(tabs.getTitleAt(i));
				for (JLabel label : find(tabs.getComponentAt(i), JLabel.class, new ArrayList<>())) {
					tab.append('|').append(label.getText());
				}
				for (AbstractButton button : find(tabs.getComponentAt(i), AbstractButton.class, new ArrayList<>())) {
					tab.append('|').append(button.getText());
				}
				texts.add(tab.toString());
			}
		});
		// The assertions expect the three tabs at indices 0, 1 and 2 in the order they were
		// opened; each failure message is the whole joined text of the tab.
		assertTrue(texts.get(0).startsWith("peri_init.h") && texts.get(0).contains("Difference Statistics(")
				&& texts.get(0).contains("Next difference"), texts.get(0));
		assertTrue(texts.get(1).startsWith("peri_init.c") && texts.get(1).contains("First created file."), texts.get(1));
		assertTrue(texts.get(2).startsWith("main.c") && texts.get(2).contains("No changes in the file."), texts.get(2));
	}

	/** After a deleted line, "Next difference" must land on the changed line of the aligned views. */
	@Test
	void nextDifferenceLandsOnTheAlignedRow() throws Exception {
		System.setProperty("osgi.install.area", dir.resolve("eclipse").toString());
		try {
			Files.writeString(Files.createDirectories(Path.of(CodePreviewUtil.GetOldFilePath())).resolve("x.c"), "a\nb\nX\nc\nd\ne\n");
			File file = Files.createDirectories(Path.of(CodePreviewUtil.GetNewFilePath())).resolve("x.c").toFile();
			Files.writeString(file.toPath(), "a\nb\nc\nd\nE\n");
			List<Integer> caretLines = new ArrayList<>();
			List<Integer> markerLines = new ArrayList<>();
			SwingUtilities.invokeAndWait(() -> {
				JTabbedPane tabs = new JTabbedPane();
				CodePreview.openFileSideBySideDiffView(file, tabs);
				AbstractButton next = find(tabs, AbstractButton.class, new ArrayList<>()).stream()
						.filter(b -> "Next difference".equals(b.getText())).findFirst().get();
				// The first click should go to the row of the deleted X (row 2); the second should
				// go to the e to E change, which sits on aligned row 5 on both sides.
				next.doClick();
				next.doClick();
				for (RSyntaxTextArea area : find(tabs, RSyntaxTextArea.class, new ArrayList<>())) {
					// getCaretLineNumber counts from 0, so 5 is the sixth row, the row of e in the
					// old file.
					caretLines.add(area.getCaretLineNumber());
				}
				try {
					// diffInfoList is private, so it is read by reflection; the checked exception
					// is rethrown unchecked because the Runnable lambda cannot throw it.
					Field markers = DiffScrollViewPanel.class.getDeclaredField("diffInfoList");
					markers.setAccessible(true);
					for (Object info : (List<?>) markers.get(find(tabs, DiffScrollViewPanel.class, new ArrayList<>()).get(0))) {
						markerLines.add(((DiffScrollViewPanel.DiffInfo) info).startLine);
					}
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			});
			assertEquals(List.of(5, 5), caretLines);
			assertEquals(List.of(2, 5, 5), markerLines); // the overview ruler marks the same aligned rows
		} finally {
			System.clearProperty("osgi.install.area");
		}
	}

	/** The panes show the code itself: no HTML entities, tabs kept. */
	@Test
	void diffViewShowsTheCodeCharacters() throws Exception {
		System.setProperty("osgi.install.area", dir.resolve("eclipse").toString());
		try {
			// Both files end in a newline that the expected pane texts below leave out; the second
			// file's line starts with a tab and holds two ampersands.
			Files.writeString(Files.createDirectories(Path.of(CodePreviewUtil.GetOldFilePath())).resolve("y.c"), "#include <a.h>\nint x;\n");
			File file = Files.createDirectories(Path.of(CodePreviewUtil.GetNewFilePath())).resolve("y.c").toFile();
			Files.writeString(file.toPath(), "#include <a.h>\n\tif (a && b) {}\n");
			List<String> texts = new ArrayList<>();
			SwingUtilities.invokeAndWait(() -> {
				JTabbedPane tabs = new JTabbedPane();
				CodePreview.openFileSideBySideDiffView(file, tabs);
				find(tabs, RSyntaxTextArea.class, new ArrayList<>()).forEach(area -> texts.add(area.getText()));
			});
			// contains is used instead of an index because the order in which find returns the two
			// text areas is not fixed by this test.
			assertTrue(texts.contains("#include <a.h>\nint x;") && texts.contains("#include <a.h>\n\tif (a && b) {}"), texts.toString());
		} finally {
			System.clearProperty("osgi.install.area");
		}
	}

	/** Two files of the same name in different folders: a tab each, each compared with its own old file. */
	@Test
	void sameNameInTwoFoldersKeepsItsOwnTabAndOldFile() throws Exception {
		System.setProperty("osgi.install.area", dir.resolve("eclipse").toString());
		try {
			// Both roots get the same content, a in src/x.c and b in src/sub/x.c; a lookup of the
			// old file by name alone would compare b with a and report a difference.
			for (String root : List.of(CodePreviewUtil.GetOldFilePath(), CodePreviewUtil.GetNewFilePath())) {
				Files.writeString(Files.createDirectories(Path.of(root, "src")).resolve("x.c"), "a\n");
				Files.writeString(Files.createDirectories(Path.of(root, "src", "sub")).resolve("x.c"), "b\n");
			}
			File first = Path.of(CodePreviewUtil.GetNewFilePath(), "src", "x.c").toFile();
			File second = Path.of(CodePreviewUtil.GetNewFilePath(), "src", "sub", "x.c").toFile();
			assertFalse(CodePreview.isFileDifferent(first) || CodePreview.isFileDifferent(second));
			// A one-element array lets the event-thread lambda hand back the count, since a
			// captured local must be effectively final.
			int[] tabCount = new int[1];
			SwingUtilities.invokeAndWait(() -> {
				JTabbedPane tabs = new JTabbedPane();
				CodePreview.openFileSideBySideDiffView(first, tabs);
				CodePreview.openFileSideBySideDiffView(second, tabs);
				tabCount[0] = tabs.getTabCount();
			});
			assertEquals(2, tabCount[0]);
		} finally {
			System.clearProperty("osgi.install.area");
		}
	}

	/** A folder linking back to a folder above it is shown, but not listed again inside itself. */
	@Test
	void fileTreeStopsAtALinkToAnAncestorFolder() throws Exception {
		Path sub = Files.createDirectories(dir.resolve("root/sub"));
		// The link up inside root/sub points back at root itself.
		Files.createSymbolicLink(sub.resolve("up"), dir.resolve("root"));
		Files.writeString(sub.resolve("a.c"), "a\n");
		int[] depth = new int[1];
		SwingUtilities.invokeAndWait(() -> depth[0] = ((DefaultMutableTreeNode) new FileTreePanel(dir.resolve("root").toFile(),
				new JTabbedPane()).getFileTree().getModel().getRoot()).getDepth());
		// Depth counts edges: root, then sub, then up and a.c; a depth of 2 means the up node has
		// no children.
		assertEquals(2, depth[0]);
		// nor does the copy of the project's folders that the preview compares
		CodePreviewUtil.copyDirectoryByPath(dir.resolve("root").toString(), dir.resolve("copy").toString());
		assertTrue(Files.exists(dir.resolve("copy/sub/a.c")));
		assertFalse(Files.exists(dir.resolve("copy/sub/up")));
	}

	/**
	 * Depth-first search that checks the component itself before its children and appends matches
	 * to found, in that order; it returns the same list, so callers pass a new empty one.
	 */
	private static <T> List<T> find(Component c, Class<T> type, List<T> found) {
		if (type.isInstance(c)) {
			found.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				find(child, type, found);
			}
		}
		return found;
	}
}
