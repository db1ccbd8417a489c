/*
 * Shows a folder as a Swing tree and opens the files picked in it as tabs of a shared tabbed pane.
 * The constructor builds the whole node tree at once by walking the folder recursively, listing
 * folders before files at each level. It then wires two ways to open a file, selection changes and
 * single clicks, and both hand the file to CodePreview. A nested renderer picks each node's name
 * and icon, asking CodePreview whether C sources and headers are changed or new. Toolbar buttons
 * and a right-click menu on folders drive recursive expand and collapse helpers, which keep the
 * root row open.
 */
package com.cyralix.codepreview;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class FileTreePanel extends JPanel
{
    private static final long serialVersionUID = 1L;
    private JTree fileTree;
    /**
     * Shared with CodePreview: open tabs are searched here by tool tip, and new files are opened
     * into it.
     */
    private JTabbedPane rightTabbedPane;
    /**
     * Used only while the tree is built; nothing here rebuilds the tree later.
     */
    private File rootFolder;

    /**
     * Builds the full tree right away, so a large folder is listed entirely before the constructor
     * returns.
     */
    public FileTreePanel(final File rootFolder, final JTabbedPane rightTabbedPane)
    {
        this.rootFolder = rootFolder;
        this.rightTabbedPane = rightTabbedPane;
        initializePanel();
    }

    private void initializePanel()
    {
        setLayout(new BorderLayout());

        fileTree = createFileTree(rootFolder);

        // Fixed row height in pixels, applied to every row whatever its icon size.
        fileTree.setRowHeight(20);

        final JPanel controlPanel = createControlPanel();

        final JScrollPane scrollPane = new JScrollPane(fileTree);

        add(controlPanel, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);

        // Must run after fileTree is assigned, because the listeners are attached to that field
        // directly.
        addEventListeners();
    }

    private JTree createFileTree(final File rootFolder)
    {
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(rootFolder);
        DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);

        // Filled before the JTree is created, so the tree starts with the complete model.
        loadDirectoryContents(rootNode, rootFolder);

        JTree tree = new JTree(treeModel);

        tree.expandPath(new TreePath(rootNode.getPath()));

        tree.setCellRenderer(new FileTreeCellRenderer());

        // Queued on the Swing event thread, so the full expansion runs after the current work,
        // such as building this panel, has finished.
        SwingUtilities.invokeLater(() -> {
            expandAllNodes(tree, rootNode);
        });

        tree.addTreeExpansionListener(new TreeExpansionListener()
        {
            @Override
            public void treeExpanded(TreeExpansionEvent event)
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
                Object userObject = node.getUserObject();

                if (userObject instanceof File)
                {
                    File file = (File) userObject;
                    if (file.isDirectory() && node.getChildCount() > 0)
                    {
                        DefaultMutableTreeNode firstChild = (DefaultMutableTreeNode) node.getChildAt(0);
                        // If the first child is a "Loading..." string node, the folder's children
                        // are replaced by a real listing of the folder.
                        if (firstChild.getUserObject() instanceof String && ((String) firstChild.getUserObject()).equals("Loading..."))
                        {
                            node.removeAllChildren();
                            loadDirectoryContents(node, file);
                            DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
                            // The children were swapped on the node itself, so the model must be
                            // told or the view keeps drawing the old rows.
                            model.nodeStructureChanged(node);
                            SwingUtilities.invokeLater(() -> {
                                expandAllNodes(tree, node);
                            });
                        }
                    }
                }
            }

            // Collapsing needs no work: loaded children stay in the model and reappear on the next
            // expand.
            @Override
            public void treeCollapsed(TreeExpansionEvent event)
            {
            }
        });

        addFolderContextMenu(tree);
        return tree;
    }

    private JPanel createControlPanel()
    {
        JPanel controlPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        JButton expandAllButton = new JButton("Expand All");
        JButton collapseAllButton = new JButton("Collapse All");

        expandAllButton.setToolTipText("Expand all nodes");
        collapseAllButton.setToolTipText("Collapse all nodes");

        // Reads fileTree and its root when clicked, not when the button is made.
        expandAllButton.addActionListener(e -> {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) fileTree.getModel().getRoot();
            expandAllNodes(fileTree, root);
        });

        collapseAllButton.addActionListener(e -> {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) fileTree.getModel().getRoot();
            collapseAllNodes(fileTree, root);
            // Keeps the root row open so the top-level entries stay visible after everything below
            // is closed.
            fileTree.expandPath(new TreePath(root.getPath()));
        });

        controlPanel.add(expandAllButton);
        controlPanel.add(collapseAllButton);

        return controlPanel;
    }

    private void addEventListeners()
    {
        fileTree.addTreeSelectionListener(new TreeSelectionListener()
        {
            @Override
            public void valueChanged(TreeSelectionEvent e)
            {
                // Null when the selection has been cleared.
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) fileTree.getLastSelectedPathComponent();

                if (node == null)
                {
                    return;
                }

                Object userObject = node.getUserObject();

                if (userObject instanceof File)
                {
                    File file = (File) userObject;

                    // Folders and error nodes are ignored here; only regular files open.
                    if (file.isFile())
                    {
                        CodePreview.openFileSideBySideDiffView(file, rightTabbedPane);
                    }
                }
            }
        });

        fileTree.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // Only single clicks. Clicking a node that is already selected raises no selection
                // change, so this listener brings that file's open tab forward.
                if (e.getClickCount() == 1)
                {
                    TreePath path = fileTree.getPathForLocation(e.getX(), e.getY());

                    if (path != null)
                    {
                        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();

                        if (node != null)
                        {
                            Object userObject = node.getUserObject();

                            if (userObject instanceof File)
                            {
                                File file = (File) userObject;

                                if (file.isFile())
                                {
                                    String filePath = file.getPath();
                                    boolean isAlreadyOpen = false;

                                    // Linear search over the tabs; the first tab whose tool tip
                                    // equals the path wins.
                                    for (int i = 0; i < rightTabbedPane.getTabCount(); i++)
                                    {
                                        // A tab's tool tip is its file's path.
                                        if (filePath.equals(rightTabbedPane.getToolTipTextAt(i)))
                                        {
                                            rightTabbedPane.setSelectedIndex(i);
                                            isAlreadyOpen = true;
                                            // Called only when an existing tab is reused; a file
                                            // with no tab goes through openFileSideBySideDiffView
                                            // instead.
                                            CodePreview.saveCurrentState();
                                            break;
                                        }
                                    }

                                    if (!isAlreadyOpen)
                                    {
                                        CodePreview.openFileSideBySideDiffView(file, rightTabbedPane);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Replaces the default text and icon of File nodes; other nodes, such as error strings, keep
     * the default rendering.
     */
    private static class FileTreeCellRenderer extends DefaultTreeCellRenderer
    {
        private static final long serialVersionUID = 1L;
        private FileSystemView fileSystemView;
        /**
         * Keyed by absolute path and written after every render of a File node. The looked-up
         * value only survives as the final icon for files that are neither folders nor .c or .h
         * files, since those branches overwrite it.
         */
        private Map<String, Icon> iconCache;
        private Icon folderIcon;
        private Icon cFileIcon;
        private Icon hFileIcon;
        private Icon fileEditIcon;
        private Icon fileAddIcon;
        private Icon fileDeleteIcon;

        public FileTreeCellRenderer()
        {
            fileSystemView = FileSystemView.getFileSystemView();
            iconCache = new HashMap<>();

            // Resource paths on the class path; any that cannot be found become null and fall back
            // to the system icon.
            folderIcon = loadIcon("/icons/cprojects.gif");
            cFileIcon = loadIcon("/icons/c_file_obj.gif");
            hFileIcon = loadIcon("/icons/open_include.gif");
            fileEditIcon = loadIcon("/icons/edit.gif");
            fileAddIcon = loadIcon("/icons/add.gif");
            fileDeleteIcon = loadIcon("/icons/delete.gif");
        }

        /**
         * Returns null when the resource is absent or loading throws, so callers can test for null
         * instead of catching.
         */
        private Icon loadIcon(String path)
        {
            try
            {
                URL resource = getClass().getResource(path);
                if (resource == null)
                {
                    return null;
                }
                return new ImageIcon(resource);
            }
            catch (Exception e)
            {
                return null;
            }
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
        {
            // The default renderer sets colours, font and selection look; this method changes only
            // the text and icon.
            JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            Object userObject = node.getUserObject();

            if (userObject instanceof File)
            {
                File file = (File) userObject;
                // Shows the bare name rather than the full path that File.toString would give
                // through the node.
                label.setText(file.getName());

                String path = file.getAbsolutePath();
                Icon icon = iconCache.get(path);

                if (file.isDirectory())
                {
                    icon = (folderIcon != null) ? folderIcon : fileSystemView.getSystemIcon(file);
                }
                else if (file.isFile())
                {
                    // Example: main.c reported as different gets the edit icon even if it is also
                    // new, because the difference check comes first; an unchanged, not new main.c
                    // gets the C icon.
                    if (file.getName().endsWith(".c"))
                    {
                        if (CodePreview.isFileDifferent(file))
                        {
                            icon = (fileEditIcon != null) ? fileEditIcon : fileSystemView.getSystemIcon(file);
                        }
                        else if (CodePreview.isNewFile(file))
                        {
                            icon = (fileAddIcon != null) ? fileAddIcon : fileSystemView.getSystemIcon(file);
                        }
                        else
                        {
                            icon = (cFileIcon != null) ? cFileIcon : fileSystemView.getSystemIcon(file);
                        }
                    }
                    else if (file.getName().endsWith(".h"))
                    {
                        if (CodePreview.isFileDifferent(file))
                        {
                            icon = (fileEditIcon != null) ? fileEditIcon : fileSystemView.getSystemIcon(file);
                        }
                        else if (CodePreview.isNewFile(file))
                        {
                            icon = (fileAddIcon != null) ? fileAddIcon : fileSystemView.getSystemIcon(file);
                        }
                        else
                        {
                            icon = (hFileIcon != null) ? hFileIcon : fileSystemView.getSystemIcon(file);
                        }
                    }
                }

                // Covers other files with no cached icon, and entries that are neither file nor
                // folder any more, such as one deleted after listing.
                if (icon == null)
                {
                    icon = fileSystemView.getSystemIcon(file);
                }

                iconCache.put(path, icon);
                label.setIcon(icon);
            }

            return label;
        }
    }

    private void loadDirectoryContents(DefaultMutableTreeNode parent, File directory)
    {
        // The order of listFiles is unspecified, so siblings appear in whatever order the file
        // system returns.
        File[] files = directory.listFiles();

        // A null result means the folder could not be read; a String node marks it, and the
        // renderer and listeners skip non-File nodes.
        if (files == null)
        {
            parent.add(new DefaultMutableTreeNode("Error: Unable to list directory contents"));
            return;
        }

        // Two passes put every subfolder before every file under the same parent.
        for (File file : files)
        {
            if (file.isDirectory())
            {
                DefaultMutableTreeNode child = new DefaultMutableTreeNode(file);
                parent.add(child);
                // Example: folder a holds a link b that points back to a. Node b is added but not
                // descended into, because isSameFile matches a on the path, so b shows as an empty
                // folder.
                if (!isAncestorFolder(parent, file))
                {
                    loadDirectoryContents(child, file);
                }
            }
        }

        for (File file : files)
        {
            if (file.isFile())
            {
                parent.add(new DefaultMutableTreeNode(file));
            }
        }
    }

    /** Whether the folder is one of the node's folders (a link back up), which would list itself without end. */
    private static boolean isAncestorFolder(DefaultMutableTreeNode node, File folder)
    {
        // The path runs from the root down to node itself, so a link to the folder being listed is
        // caught as well as links further up.
        for (Object ancestor : node.getUserObjectPath())
        {
            try
            {
                if (ancestor instanceof File && Files.isSameFile(((File) ancestor).toPath(), folder.toPath()))
                {
                    return true;
                }
            }
            catch (IOException e)
            {
                // Not comparable: not the same folder.
            }
        }
        return false;
    }

    /**
     * Builds one popup shared by every folder row; its actions act on the tree's current
     * selection, which showFolderContextMenu sets before showing it.
     */
    private void addFolderContextMenu(JTree tree)
    {
        JPopupMenu folderPopupMenu = new JPopupMenu();
        JMenuItem expandFolderItem = new JMenuItem("Expand Current Folder");
        JMenuItem collapseFolderItem = new JMenuItem("Collapse Current Folder");
        JMenuItem expandAllFolderItem = new JMenuItem("Expand All Subfolders");
        JMenuItem collapseAllFolderItem = new JMenuItem("Collapse All Subfolders");

        // Order matters: showFolderContextMenu fetches the expand and collapse items by component
        // index 0 and 1, with the separator at index 2.
        folderPopupMenu.add(expandFolderItem);
        folderPopupMenu.add(collapseFolderItem);
        folderPopupMenu.addSeparator();
        folderPopupMenu.add(expandAllFolderItem);
        folderPopupMenu.add(collapseAllFolderItem);

        // Each action does nothing when there is no selection or the selected node is not a
        // folder.
        expandFolderItem.addActionListener(e -> {
            TreePath path = tree.getSelectionPath();
            if (path != null)
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                Object userObject = node.getUserObject();

                if (userObject instanceof File)
                {
                    File file = (File) userObject;

                    if (file.isDirectory())
                    {
                        if (node.getChildCount() > 0)
                        {
                            DefaultMutableTreeNode firstChild = (DefaultMutableTreeNode) node.getChildAt(0);
                            if (firstChild.getUserObject() instanceof String && ((String) firstChild.getUserObject()).equals("Loading..."))
                            {
                                node.removeAllChildren();
                                loadDirectoryContents(node, file);
                                DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
                                model.nodeStructureChanged(node);
                            }
                        }
                        // Expands only this folder; its subfolders keep their own expanded state.
                        tree.expandPath(path);
                    }
                }
            }
        });

        collapseFolderItem.addActionListener(e -> {
            TreePath path = tree.getSelectionPath();
            // A path count of 1 is the root, which is never collapsed, so the top level stays
            // visible.
            if (path != null && path.getPathCount() > 1)
            {
                tree.collapsePath(path);
            }
        });

        expandAllFolderItem.addActionListener(e -> {
            TreePath path = tree.getSelectionPath();
            if (path != null)
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                Object userObject = node.getUserObject();

                if (userObject instanceof File)
                {
                    File file = (File) userObject;
                    if (file.isDirectory())
                    {
                        expandAllNodes(tree, node);
                    }
                }
            }
        });

        collapseAllFolderItem.addActionListener(e -> {
            TreePath path = tree.getSelectionPath();
            if (path != null)
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                Object userObject = node.getUserObject();

                if (userObject instanceof File)
                {
                    File file = (File) userObject;
                    if (file.isDirectory())
                    {
                        collapseAllNodes(tree, node);
                        // Reopens the selected folder so its direct children stay visible with
                        // everything beneath them closed; the root is skipped since
                        // collapseAllNodes never closes it.
                        if (path.getPathCount() > 1)
                        {
                            tree.expandPath(path);
                        }
                    }
                }
            }
        });

        tree.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                // The popup trigger arrives on press on some platforms and on release on others,
                // so both events are checked.
                if (e.isPopupTrigger())
                {
                    showFolderContextMenu(e, tree, folderPopupMenu);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                if (e.isPopupTrigger())
                {
                    showFolderContextMenu(e, tree, folderPopupMenu);
                }
            }
        });
    }

    private void showFolderContextMenu(MouseEvent e, JTree tree, JPopupMenu folderPopupMenu)
    {
        // Null when the click falls below the last row or beside any row, in which case no menu is
        // shown.
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        if (path != null)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            Object userObject = node.getUserObject();

            if (userObject instanceof File)
            {
                File file = (File) userObject;

                if (file.isDirectory())
                {
                    // Selecting the clicked row is what makes the menu actions, which read the
                    // selection, act on this folder.
                    tree.setSelectionPath(path);
                    boolean isExpanded = tree.isExpanded(path);
                    boolean isRoot = path.getPathCount() == 1;

                    JMenuItem expandItem = (JMenuItem) folderPopupMenu.getComponent(0);
                    JMenuItem collapseItem = (JMenuItem) folderPopupMenu.getComponent(1);

                    expandItem.setEnabled(!isExpanded);
                    // Example: an expanded root gets collapse disabled, an expanded subfolder gets
                    // it enabled, and a collapsed folder gets only expand.
                    collapseItem.setEnabled(isExpanded && !isRoot);

                    folderPopupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        }
    }

    /**
     * Recursively opens node and every folder below it, reloading a folder first when its only
     * listing is the "Loading..." marker.
     */
    private void expandAllNodes(JTree tree, DefaultMutableTreeNode node)
    {
        // A childless node has nothing to open, so empty folders and unreadable ones without an
        // error child stay closed.
        if (node.getChildCount() > 0)
        {
            tree.expandPath(new TreePath(node.getPath()));

            for (int i = 0; i < node.getChildCount(); i++)
            {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
                Object userObject = child.getUserObject();

                if (userObject instanceof File)
                {
                    File file = (File) userObject;
                    if (file.isDirectory())
                    {
                        if (child.getChildCount() > 0)
                        {
                            DefaultMutableTreeNode firstGrandChild = (DefaultMutableTreeNode) child.getChildAt(0);
                            if (firstGrandChild.getUserObject() instanceof String && ((String) firstGrandChild.getUserObject()).equals("Loading..."))
                            {
                                child.removeAllChildren();
                                loadDirectoryContents(child, file);
                            }
                        }
                        // Recursion follows only folder children; files and error strings are
                        // leaves.
                        expandAllNodes(tree, child);
                    }
                }
            }
        }
    }

    /**
     * Closes folders bottom-up, so a folder reopened later shows its subfolders closed as well.
     */
    private void collapseAllNodes(JTree tree, DefaultMutableTreeNode node)
    {
        if (node.getChildCount() > 0)
        {
            for (int i = 0; i < node.getChildCount(); i++)
            {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
                Object userObject = child.getUserObject();

                if (userObject instanceof File)
                {
                    File file = (File) userObject;
                    if (file.isDirectory())
                    {
                        // Children are collapsed before their parent, which is handled after the
                        // loop.
                        collapseAllNodes(tree, child);
                    }
                }
            }

            TreePath path = new TreePath(node.getPath());
            // Skips the root, so the top-level entries always remain visible.
            if (path.getPathCount() > 1)
            {
                tree.collapsePath(path);
            }
        }
    }

    /**
     * Callers that change this tree's selection trigger the same selection listener, and so can
     * open files.
     */
    public JTree getFileTree()
    {
        return fileTree;
    }
}
