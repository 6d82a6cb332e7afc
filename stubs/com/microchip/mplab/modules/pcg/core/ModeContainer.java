// Stand-in for the code-configurator host's API (the real host can't be had): own code, only what the mode calls.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The host's frame around a mode's panel: the initializers with Add and Remove, the selected
 * initializer's name and comment (Enter applies them), the mode's panel and a label for the
 * modules the user must set up.
 */
public class ModeContainer extends JPanel {
    private final JPanel it = new JPanel();
    private final JComboBox<String> initializerBox = new JComboBox<>();
    private final JButton addButton = new JButton("Add");
    private final JButton removeButton = new JButton("Remove");
    private final JTextField nameField = new JTextField(16);
    private final JTextField commentField = new JTextField(16);
    private final JLabel usingModuleLabel = new JLabel();
    private final List<ViewerEventListener> listeners = new ArrayList<>();
    private List<Initializer> initializers = new ArrayList<>();
    private boolean updating;

    public ModeContainer() {
        super(new BorderLayout());
        JPanel top = new JPanel(new GridLayout(0, 2));
        top.add(initializerBox);
        JPanel buttons = new JPanel();
        buttons.add(addButton);
        buttons.add(removeButton);
        top.add(buttons);
        top.add(new JLabel("Name:"));
        top.add(nameField);
        top.add(new JLabel("Comment:"));
        top.add(commentField);
        add(top, BorderLayout.NORTH);
        add(it, BorderLayout.CENTER);
        add(usingModuleLabel, BorderLayout.SOUTH);
        usingModuleLabel.setVisible(false);
        initializerBox.addActionListener(e -> {
            if (!updating && initializerBox.getSelectedIndex() >= 0) {
                fireViewerEvent("action", "initializerChanged", initializerBox.getSelectedIndex());
            }
        });
        addButton.addActionListener(e -> fireViewerEvent("action", "addInitializer", ""));
        removeButton.addActionListener(e -> fireViewerEvent("action", "removeInit", ""));
        nameField.addActionListener(e -> {
            fireViewerEvent("action", "initializerNameChanged", nameField.getText());
            setSelectedInitializer(initializerBox.getSelectedIndex());
        });
        commentField.addActionListener(e -> fireViewerEvent("action", "initializerComment", commentField.getText()));
    }

    /** The panel the mode lays out its own widgets in. */
    public JPanel getIt() {
        return it;
    }

    public void relayout() {
        revalidate();
        repaint();
    }

    public void setInitializers(List<Initializer> initializers) {
        this.initializers = initializers;
        setSelectedInitializer(0);
    }

    /** Shows the initializers' names with that one selected; fires nothing. */
    public void setSelectedInitializer(int index) {
        updating = true;
        initializerBox.removeAllItems();
        for (Initializer initializer : initializers) {
            initializerBox.addItem(initializer.getName());
        }
        if (index >= 0 && index < initializers.size()) {
            initializerBox.setSelectedIndex(index);
            nameField.setText(initializers.get(index).getName());
            commentField.setText(initializers.get(index).getComment());
        }
        removeButton.setEnabled(initializers.size() > 1);
        updating = false;
    }

    /** Shows the text, or hides the label for null. */
    public void setUsingModuleLabel(String text) {
        usingModuleLabel.setText(text);
        usingModuleLabel.setVisible(text != null);
    }

    public void addViewerListener(ViewerEventListener listener) {
        listeners.add(listener);
    }

    public void removeViewerListener(ViewerEventListener listener) {
        listeners.remove(listener);
    }

    public void fireViewerEvent(String type, String property, Object value) {
        ViewerEvent event = new ViewerEvent(this, type, property, value);
        for (ViewerEventListener listener : new ArrayList<>(listeners)) {
            listener.viewerChanged(event);
        }
    }

    protected void cleanUp() {
        listeners.clear();
    }
}
