/*
 * Applet front end for a remote R session reached through a SOAP stub. init builds the AWT and
 * Swing layout, and Connect fetches a proxy credential from a MyProxy server, configures the stub
 * with it and starts a session whose id is passed to each per-session call. Until a session exists
 * only Connect is wired to actionPerformed; a successful connect moves the listener onto the
 * Logout, Make File, Get File and Upload File buttons, the tree selection listener and the command
 * field's key listener, and Logout reverses this. Typed commands go through keyPressed, which
 * sends them as R input and prints the replies. Remote file names are gathered into a one-level
 * tree by updateDir, and selecting a .png leaf fetches it and shows it as an image; all of this
 * state lives in static fields.
 */
package de.fendedor.iais.kd.gridr.rsession;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Stub;
import org.globus.axis.util.Util;
import org.globus.gsi.gssapi.auth.IdentityAuthorization;
import org.globus.myproxy.MyProxy;
import org.globus.myproxy.MyProxyException;
import org.globus.wsrf.impl.security.authentication.Constants;
import org.ietf.jgss.GSSCredential;

public class RSessionClient extends JApplet implements ActionListener, KeyListener {

    /**
     * Stub for the remote service; it is null whenever no session is open, and the Connect branch
     * of actionPerformed uses that null to decide whether to enable the other controls.
     */
    private static RSession_PortType rsession = null;
    /**
     * Proxy credential fetched from MyProxy in initialize and attached to the stub as a property.
     */
    private static GSSCredential credential = null;
    private static TextField field_host;
    private static Button bt_connect, bt_logout, bt_file, bt_getfile, bt_setfile;
    private static TextArea ta;
    private static TextField tf;
    private static JLabel picPlaceholder;
    private static JScrollPane treeView;
    private static JTree fileTree;
    private static DefaultMutableTreeNode rootNode;
    private static DefaultTreeModel treeModel;
    /**
     * How far back from the newest history entry the text field currently shows, where 0 means no
     * entry is shown. With three entries, pressing Up twice gives position 2 and shows
     * history.elementAt(3 - 2), the middle command.
     */
    private static int position = 0;
    private static Vector<String> history = new Vector<String>();
    /**
     * id is the session id parsed from the init reply; filename is the millisecond-timestamp base
     * of the current png device file; selectedFile is the last leaf chosen in the tree and gates
     * the Get File action.
     */
    private static String id, username, filename, selectedFile;
    /**
     * MyProxy login, read in init from the applet parameters user and pass.
     */
    private static String myproxy_user, myproxy_pass;
    /**
     * Kept in a field so the same listener instance can be added on connect and removed on logout.
     */
    private static MyTreeSelectionListener lst;

    @Override
    public void init() {

        myproxy_user = getParameter("user");
        myproxy_pass = getParameter("pass");

        // Größe der Applikation
        this.resize(850, 800);
        this.setBackground(Color.white);

        // Menü zum Einloggen am RSession-Service
        Panel menu = new Panel();
        menu.setBackground(Color.lightGray);
        Label label_host = new Label("Hostname");
        label_host.setAlignment(Label.RIGHT);
        menu.add(label_host);
        field_host = new TextField(35);
        field_host.setText("https://rsession.example:8444");
        menu.add(field_host);
        
        // Only Connect gets a listener here; the other buttons stay inert until actionPerformed
        // has a live session.
        bt_connect = new Button("Connect");
        bt_connect.addActionListener(this);
        menu.add(bt_connect);

        bt_logout = new Button("Logout");
        menu.add(bt_logout);

        bt_file = new Button("Make File");
        menu.add(bt_file);

        bt_setfile = new Button("Upload File");
        menu.add(bt_setfile);

        this.setLayout(new BorderLayout());
        this.add("North", menu);

        Panel content = new Panel();
        content.setLayout(new BorderLayout());

        ta = new TextArea(14, 80);
        ta.setEditable(false);
        ta.setBackground(Color.black);
        ta.setForeground(Color.white);
        content.add("North", ta);

        // Command entry line; its key listener is attached by initialize only after a session has
        // started.
        tf = new TextField(78);
        content.add("Center", tf);
        
        Panel bottom = new Panel();
        bottom.setLayout(new BoxLayout(bottom, BoxLayout.PAGE_AXIS));

        // Shows the most recently selected .png as an icon; Logout clears it.
        picPlaceholder = new JLabel();
        picPlaceholder.setAlignmentX(CENTER_ALIGNMENT);
        picPlaceholder.setPreferredSize(new Dimension(600, 500));
        bottom.add(picPlaceholder);

        this.add("South", bottom);

        this.add("Center", content);

        // File Explorer
        Panel explorer = new Panel();
        explorer.setLayout(new BorderLayout());

        rootNode = new DefaultMutableTreeNode("Remote Directory");
        treeModel = new DefaultTreeModel(rootNode);
        treeModel.addTreeModelListener(new MyTreeModelListener());
        lst = new MyTreeSelectionListener();
        fileTree = new JTree(treeModel);
        // Nodes can be edited in place; the edited text becomes the node's user object, which the
        // selection listener later uses as the remote file name.
        fileTree.setEditable(true);
        // Single selection, so the selection listener deals with one lead path at a time.
        fileTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        fileTree.setShowsRootHandles(true);

        treeView = new JScrollPane(fileTree);

        treeView.setPreferredSize(new Dimension(200, 200));
        explorer.add("Center", treeView);

        bt_getfile = new Button("Get File");
        explorer.add("South", bt_getfile);

        add("West", explorer);

    }

    @Override
    public void actionPerformed(ActionEvent event) {

        // Wurde der Connect-Button geklickt, dann Initialisierung durchführen
        String cmd = event.getActionCommand();
        
        // AWT buttons report their label as the action command, so each branch here matches on the
        // label text.
        if (cmd.equals("Connect")) {
            initialize();
            if (rsession != null) {

                // Andere ActionListener aktivieren
                bt_connect.removeActionListener(this);

                // Connect's listener has just been removed, so a second click cannot open another
                // session while this one is live.
                bt_logout.addActionListener(this);
                bt_file.addActionListener(this);
                bt_getfile.addActionListener(this);
                bt_setfile.addActionListener(this);
                fileTree.addTreeSelectionListener(lst);
            } else {
                ta.append("No session\n");
            }
        }

        // Logout, falls Button gedrückt wurde
        if (cmd.equals("Logout")) {

            quit();

            // Andere ActionListener deaktivieren
            bt_connect.addActionListener(this);
            // Mirrors the Connect branch in reverse, leaving only Connect active.
            bt_logout.removeActionListener(this);
            bt_file.removeActionListener(this);
            bt_getfile.removeActionListener(this);
            bt_setfile.removeActionListener(this);
            fileTree.removeTreeSelectionListener(lst);
            // The key listener was added by initialize on success; removing it stops commands from
            // being sent without a session.
            tf.removeKeyListener(this);

            ta.setText("");

            // Anzeige bereinigen
            for (int it = treeModel.getChildCount(rootNode) - 1; it >= 0; it--) {
                // Children are removed from the last index downwards so that each removal leaves
                // the remaining lower indices valid.
                treeModel.removeNodeFromParent((DefaultMutableTreeNode) treeModel.getChild(rootNode, it));
            }

            picPlaceholder.setIcon(null);
        }

        // Datei in der Grid erstellen
        if (cmd.equals("Make File")) {
            try {
                // Closing the open graphics device ends the current image file; a new device is
                // then opened under a fresh millisecond-timestamp name and updateDir lists the
                // finished file.
                rsession.setInput(id, "dev.off()");

                filename = Long.toString(System.currentTimeMillis());

                rsession.setInput(id, "png2(\"" + filename + ".png\")");

                updateDir();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Datei auf den Desktop speichern
        if (cmd.equals("Get File") && selectedFile != null) {
            // Get File needs a prior leaf selection; with selectedFile still null the click does
            // nothing.
            try {
                DataHandler rdh = rsession.getFile(id, selectedFile);
                String newName = "";
                // A null reply is ignored without a message.
                if (rdh != null) {
                    // The handler's name is treated as a local file path and copied from there to
                    // the location chosen in the save dialog.
                    String receivedfileName = rdh.getName();

                    FileDialog dialog = new FileDialog(new Frame());
                    dialog.setMode(FileDialog.SAVE);
                    // The dialog blocks until closed; getFile returns null on cancel, which skips
                    // the copy below.
                    dialog.show();

                    // Kopiere die Datei bei Erfolg in die neue File Location
                    newName = dialog.getFile();
                    if (newName != null) {
                        newName = dialog.getDirectory() + newName;
                        FileChannel inChannel = null;
                        FileChannel outChannel = null;
                        
                        try {
                            // Input Channel
                            inChannel = new FileInputStream(new File(receivedfileName)).getChannel();

                            // Output Channel
                            File newFile = new File(newName);
                            // Any existing file at the chosen path is removed before the output
                            // stream is opened on it.
                            if (newFile.exists()) {
                                newFile.delete();
                            }
                            // The copy then moves the whole input, from position 0 to its size,
                            // into this channel.
                            outChannel = new FileOutputStream(newFile).getChannel();

                            // Copy the channels
                            inChannel.transferTo(0, inChannel.size(), outChannel);
                            
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // Each channel is closed only if it was actually opened, so a failure
                            // before opening leaves nothing to close.
                            try {
                                if (inChannel != null) {
                                    inChannel.close();
                                }

                                if (outChannel != null) {
                                    outChannel.close();
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    System.out.println("Datei gespeichert in " + newName + "\n");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Datei in der Grid speichern
        if (cmd.equals("Upload File")) {
            try {
                FileDialog dialog = new FileDialog(new Frame());
                dialog.setMode(FileDialog.LOAD);
                dialog.show();

                String name = dialog.getFile();
                if (name != null) {
                    String path = dialog.getDirectory();
                    // The chosen local file is sent as the attachment, and only its bare name,
                    // without the directory, is given as the remote name.
                    DataHandler dh = new DataHandler(new FileDataSource(path + name));
                    String res = rsession.setFile(id, name, dh);
                    System.out.println(res + "\n");
                }
                // The directory view is refreshed even when the dialog was cancelled.
                updateDir();

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void keyTyped(KeyEvent event) {}

    @Override
    public void keyReleased(KeyEvent event) {}

    @Override
    public void keyPressed(KeyEvent event) {

        // Enter sends or handles the typed line, and Up and Down browse the command history.
        String ret;
        int key = event.getKeyCode();

        // Enter-Taste : Befehleingabe
        if (key == KeyEvent.VK_ENTER) {
            try {
                String input = tf.getText();

                // The input "dir" or "getIds" alone is handled locally, is never sent to R and is not
                // added to history.
                if (input.equals("dir") || input.equals("getIds")) {
                    // In diesem Abschnitt werden spezielle Befehle abgefangen
                    // Mit diesen Befehlen sollen spezielle Funktionen wie Ids und Dir
                    // angezeigt werden
                    if (input.contains("dir")) {
                        updateDir();
                    }
                    if (input.contains("getIds")) {
                        // getIds returns ids joined by '|', printed one per line. For "a|b|c" it
                        // prints a, strips the text to "b|c" and prints b, then strips it to "c"
                        // and prints c as the last piece.
                        ret = rsession.getIds();

                        // An empty reply prints nothing.
                        if (!ret.equals("")) {
                            if (ret.contains("|")) {
                                ta.append(ret.substring(0, ret.indexOf("|")) + "\n");
                                while (ret.contains("|")) {
                                    ret = ret.substring(ret.indexOf("|") + 1, ret.length());
                                    if (ret.contains("|")) {
                                        ta.append(ret.substring(0, ret.indexOf("|")) + "\n");
                                    } else {
                                        ta.append(ret + "\n");
                                    }
                                }
                            } else {
                                ta.append(ret + "\n");
                            }
                        }
                    }
                } else {
                    // Abspeichern des Befehls zur Durchschaltung per Pfeiltasten
                    history.add(input);
                    // Resetting the browse position makes the next Up show the command just sent.
                    position = 0;

                    // Zu übertragende Eingabe
                    ret = rsession.setInput(id, input);
                    // Replies are read in this order, each with one call per command: the setInput
                    // reply if it is not null, then the output and then the errors. A reply
                    // containing end_of_transmission counts as nothing to show; otherwise the
                    // whole reply is printed as it is.
                    if (ret != null) {
                        ta.append(ret + "\n");
                    }

                    // Erhaltene Ausgabe
                    ret = rsession.getOutput(id);
                    if (!ret.contains("end_of_transmission")) {
                        ta.append(ret + "\n");
                    }
                    
                    // Erhaltene Warnungen und Fehlermeldungen
                    ret = rsession.getError(id);
                    if (!ret.contains("end_of_transmission")) {
                        ta.append(ret + "\n");
                    }
                }
                // The field is cleared after local and remote commands alike, but not when a
                // RemoteException is thrown first.
                tf.setText("");

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Pfeil-nach-oben-Taste : Durchlauf der Befehlshistorie
        if (key == KeyEvent.VK_UP) {
            // Up steps one entry older while older entries remain. With three entries and position
            // 0, successive presses show indices 2, 1 and 0 and then stay there.
            if (history.size() > position) {
                position++;
                tf.setText(history.elementAt(history.size() - position));
            }
        }

        // Pfeil-nach-unten-Taste : Durchlauf der Befehlshistorie
        if (key == KeyEvent.VK_DOWN) {
            // Down steps one entry newer. From position 1 it drops to 0 and clears the field, and
            // at 0 it only clears the field.
            if (position > 1) {
                position--;
                tf.setText(history.elementAt(history.size() - position));
            } else {
                if (position > 0) {
                    position--;
                }
                tf.setText("");
            }
        }
    }

    // Initialisierung des RSession-Service
    private void initialize() {
        // Connects to the host in the text field and on success leaves id, username, filename and
        // rsession set. On any failure the errors are printed, and in the branches that clear it
        // rsession ends as null.
        try {
            // Ermittlung der URL und des Services
            String hostname = field_host.getText();
            // The service path is appended to whatever the host field holds, so the default text
            // yields that host followed by /wsrf/services/RSession.
            String endpoint = hostname + "/wsrf/services/RSession";
            URL rsession_url = new URL(endpoint);

            // Globus Proxy-Credential über MyProxy-Service holen

            // TODO eventuell IP und Port als Parameter richtig übergeben
            MyProxy myProxy = new MyProxy("myproxy.example", MyProxy.DEFAULT_PORT);
            // The MyProxy connection is authorized only if the server presents this exact
            // identity.
            myProxy.setAuthorization(new IdentityAuthorization("/C=PL/O=GRID/O=EXAMPLE/CN=host/myproxy.example"));
            // Requests a delegated proxy for the applet's user and pass, with a lifetime of 10000
            // seconds.
            credential = myProxy.get(myproxy_user, myproxy_pass, 10000);

            // Client und Service ermitteln
            RSessionServiceLocator locator = new RSessionServiceLocator();
            rsession = null;
            rsession = locator.getRSession(rsession_url);

            // Allgemeine Konfigurationen setzen
            ((Stub) rsession)._setProperty("org.globus.gsi.credentials", credential);
            ((Stub) rsession)._setProperty("org.globus.gsi.mode", "gsifull");

            ((Stub) rsession)._setProperty("org.globus.security.transport.type", Constants.ENCRYPTION);
            ((Stub) rsession)._setProperty("org.globus.security.secConv.msg.type", Constants.SIGNATURE);
            ((Stub) rsession)._setProperty("org.globus.security.authorization", new org.globus.wsrf.impl.security.authorization.IdentityAuthorization("/C=EU/O=EXAMPLE/OU=EXAMPLE/CN=rsession.example"));

            // Registrierung des Transports notwendig wegen des DIME-Attachments
            Util.registerTransport();

            // Initialisierung des RSession Services
            String temp = rsession.init();

            // A successful reply has the form "<id>|<username>". For example, "42|user1"
            // gives id "42" and username "user1". Any other reply is an error message.
            if (temp != null && temp.contains("|")) {
                // Everything before the first '|' is the id, and everything after it is the
                // username.
                id = temp.substring(0, temp.indexOf("|"));
                // Three setup commands are sent in this order before any user input, and their
                // replies are ignored.
                rsession.setInput(id, "library(R.utils)");
                username = temp.substring(temp.indexOf("|") + 1);

                filename = Long.toString(System.currentTimeMillis());
                rsession.setInput(id, "png2(\"" + filename + ".png\")");

                rsession.setInput(id, "options(error=expression(NULL))");

                // Warte auf Erfolgsmeldung aus R Session
                while (ta.getText().equals("")) {
                    // The wait loop runs until the console holds any text. Each round drains
                    // getOutput until the end_of_transmission marker and then sleeps 100 ms; text
                    // left from an earlier attempt ends the wait at once.
                    String ret = rsession.getOutput(id);
                    while (!ret.contains("end_of_transmission")) {
                        ta.append(ret + "\n");
                        ret = rsession.getOutput(id);
                    }

                    Thread.sleep(100);
                }
                    
                // Typed commands are accepted only from this point on.
                tf.addKeyListener(this);
            } else {
                // Clearing the stub makes actionPerformed print "No session" and keep the other
                // controls off.
                rsession = null;
                if (temp != null) {
                    ta.append(temp + "\n");
                } else {
                    ta.append("Initialization failed: empty return value\n");
                }
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
            // Without a session the other buttons must stay off.
            rsession = null;
        } catch (ServiceException e) {
            e.printStackTrace();
        } catch (MyProxyException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // In der Grid gespeicherte Datei auf den Desktop holen
    private String getFile(String name) {
        // Fetches a remote file and returns the name carried by the reply. The selection listener
        // opens that name as an image path; the result is "" when the server returns no handler
        // and null on any exception.
        try {
            DataHandler rdh = rsession.getFile(id, name);
            String newName = "";
            if (rdh != null) {
                // The handler's name is returned as the saved location, with no copy made here.
                newName = rdh.getName();
                

                System.out.println("Datei gespeichert in " + newName + "\n");
            }

            return newName;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Aktualisieren der angezeigten Directory
    private void updateDir() {
        // Adds each '|'-separated name from getDir as a child of the root unless a child with the
        // same name, ignoring case, is already there. Nodes are never removed here, so names that
        // vanish from the server stay listed until Logout. For "a.png|B.txt" with an existing
        // child "b.TXT", only a.png is added.
        try {
            String ret = rsession.getDir(id);
            // The exact reply "Empty Directory" adds nothing.
            if (!ret.equals("Empty Directory")) {

                if (ret.contains("|")) {
                    DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(ret.substring(0, ret.indexOf("|")));
                    boolean insert = true;
                    for (int i = 0; i < treeModel.getChildCount(rootNode); i++) {
                        if (compare(treeModel.getChild(rootNode, i), childNode) == 0) {
                            insert = false;
                        }
                    }

                    if (insert) {
                        
                        treeModel.insertNodeInto(childNode, rootNode, rootNode.getChildCount());
                    }

                    // Each round drops the text up to and including the first '|' and adds the
                    // next segment; the final segment, with no '|' left, is handled by the else
                    // branch.
                    while (ret.contains("|")) {
                        ret = ret.substring(ret.indexOf("|") + 1, ret.length());
                        if (ret.contains("|")) {
                            childNode = new DefaultMutableTreeNode(ret.substring(0, ret.indexOf("|")));
                            insert = true;
                            for (int i = 0; i < treeModel.getChildCount(rootNode); i++) {
                                if (compare(treeModel.getChild(rootNode, i), childNode) == 0) {
                                    insert = false;
                                }
                            }

                            if (insert) {
                                treeModel.insertNodeInto(childNode, rootNode, rootNode.getChildCount());
                            }
                        } else {
                            childNode = new DefaultMutableTreeNode(ret);
                            insert = true;
                            for (int i = 0; i < treeModel.getChildCount(rootNode); i++) {
                                if (compare(treeModel.getChild(rootNode, i), childNode) == 0) {
                                    insert = false;
                                }
                            }

                            if (insert) {
                                treeModel.insertNodeInto(childNode, rootNode, rootNode.getChildCount());
                            }
                        }
                    }

                } else {
                    // A reply without any '|' is a single name.
                    DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(ret);
                    boolean insert = true;
                    for (int i = 0; i < treeModel.getChildCount(rootNode); i++) {
                        if (compare(treeModel.getChild(rootNode, i), childNode) == 0) {
                            insert = false;
                        }
                    }

                    if (insert) {
                        treeModel.insertNodeInto(childNode, rootNode, rootNode.getChildCount());
                    }
                }

            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    // Beendet die R-Session auf dem Server
    private void quit() {
        // Ends the server-side session and returns the client to the disconnected state.
        try {
            String ret = rsession.quit(id);
            System.out.println("Quit message: " + ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // The stub is cleared even when quit throws a RemoteException, so the next Connect starts
        // from scratch.
        rsession = null;
    }

    // Vergleichsfunktion von Strings
    private int compare(Object o1, Object o2) {
        // Compares node labels ignoring case, so updateDir treats "Plot.PNG" and "plot.png" as the
        // same file. Any other pair yields -1, which updateDir reads as different.
        if ((o1 instanceof DefaultMutableTreeNode) && (o2 instanceof DefaultMutableTreeNode)) {
            String s1 = ((DefaultMutableTreeNode) o1).getUserObject().toString();
            String s2 = ((DefaultMutableTreeNode) o2).getUserObject().toString();
            return s1.compareToIgnoreCase(s2);
        } else {
            System.out.println("Can only compare DefaultMutableTreeNode objects\n");
            return -1;
        }
    }

    // Tree Model Listener
    class MyTreeModelListener implements TreeModelListener {
        @Override
        public void treeNodesChanged(TreeModelEvent e) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) (e.getTreePath().getLastPathComponent());

            /*
             * If the event lists children, then the changed node is the child of the node we've already gotten. Otherwise,
             * the changed node and the specified node are the same.
             */

            try {
                // getChildIndices is null for an event on the root itself; the resulting
                // NullPointerException is swallowed, and node then stays the path's last
                // component.
                int index = e.getChildIndices()[0];
                node = (DefaultMutableTreeNode) (node.getChildAt(index));
            } catch (NullPointerException exc) {}
        }

        @Override
        public void treeNodesInserted(TreeModelEvent e) {}

        @Override
        public void treeNodesRemoved(TreeModelEvent e) {}

        @Override
        public void treeStructureChanged(TreeModelEvent e) {}
    }

    // Selection Listener
    class MyTreeSelectionListener implements TreeSelectionListener {
        @Override
        public void valueChanged(TreeSelectionEvent e) {
            try {
                // When the selection is cleared the lead path is null, and the resulting exception
                // is caught below.
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getNewLeadSelectionPath().getLastPathComponent();

                if (node == null) {
                    return;
                }

                Object nodeInfo = node.getUserObject();
                // Only leaves are treated as files.
                if (node.isLeaf()) {
                    // A name containing .png is fetched through getFile and the returned name is
                    // opened as a local image. Every leaf, image or not, becomes the target of Get
                    // File.
                    if (nodeInfo.toString().contains(".png")) {
                        String path = getFile(nodeInfo.toString());
                        if (path != null) {
                            ImageIcon icon = new ImageIcon(path);
                            picPlaceholder.setIcon(icon);
                        }
                    }
                    selectedFile = nodeInfo.toString();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
