/*
 * Presents a Swing settings panel for one comparator initializer and translates between string
 * setting values and check boxes, radio buttons and two input combo boxes. The constructor builds
 * the components, hides controls the device lacks and installs combo models from the two Setting
 * objects; displayCurrentInitializerSettings then pushes stored values into the controls. User
 * changes flow back out through per-control handlers, which call fireViewerEvent with "setting", a
 * key such as CPOL or CNCH, and the new value. Input selections also map PRG outputs to module
 * names kept in NEGCHANNEL and POSCHANNEL, which displayMessage combines into the module label.
 */
package dalvalio;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.models.SettingComboBoxModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Extends ModeContainer, whose inherited methods (relayout, setInitializers,
 * setSelectedInitializer, fireViewerEvent, setUsingModuleLabel, getIt, cleanUp) are called here
 * but not defined here. Every component field below is created in initComponents and is null until
 * it runs.
 */
public class Comparatorv4defaultModeViewer extends ModeContainer {

    /**
     * Module names derived from the current negative and positive selections by selectModuleName.
     * Both start null and stay null until the matching combo box reports a SELECTED item; a null
     * name is left out of the text built by displayMessage.
     */
    String NEGCHANNEL;
    String POSCHANNEL;
    Color unpressed;
    /**
     * Key sent with interrupt check box events in place of a register field name; being public
     * static it can be referenced from outside this class.
     */
    public static final String INTERRUPT_CHANGED = "interrupt";
    /**
     * Holds the FVR and DAC radio buttons so that selecting one deselects the other; compPolarity
     * does the same for the two polarity buttons.
     */
    private ButtonGroup compCVREF;
    private JCheckBox compEnable;
    private JCheckBox compHysteresis;
    private JCheckBox compNegGoingEdge;
    private JComboBox compNegativeInputBox;
    private ButtonGroup compPolarity;
    private JRadioButton compPolarityInverted;
    private JRadioButton compPolarityNotInverted;
    private JCheckBox compPosGoingEdge;
    private JComboBox compPositiveInputBox;
    private JCheckBox compZLF;
    private JRadioButton cvrefDAC;
    private JRadioButton cvrefFVR;
    private JCheckBox interruptEnable;
    private JLabel jLabel1;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel5;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JCheckBox lowPowerEnable;
    private JCheckBox pinOutput;
    private JPanel settings;
    private JCheckBox syncMode;

    /**
     * The flags choose which optional controls stay visible: hasOE the pin output box, hasCSP the
     * low power box, hasZLF the filter box, hasCINT the edge label and boxes, hasCVREF the routing
     * buttons, useCHYS hysteresis and useCSYNC sync mode. hasCVREFModule only relabels the DAC
     * button; its events still send DAC.
     */
    public Comparatorv4defaultModeViewer(
            List<Initializer> initList,
            Setting posInput,
            Setting negInput,
            boolean interruptState,
            boolean hasOE,
            boolean hasCSP,
            boolean hasZLF,
            boolean hasCINT,
            boolean hasCVREF,
            boolean useCHYS,
            boolean useCSYNC,
            boolean hasCVREFModule
    ) {
        // Must come first, because every later step in this constructor reads fields that
        // initComponents creates.
        initComponents();
        super.relayout();
        super.setInitializers(initList);
        // The outer panel and the settings sub-panel take the colour registered in UIManager under
        // PCG.backgroundColor; jPanel1 is not recoloured here.
        Color color = (Color) UIManager.getDefaults().get("PCG.backgroundColor");
        setBackground(color);
        settings.setBackground(color);
        // Hidden controls take no room, since GroupLayout by default skips invisible components
        // when sizing.
        hasOutputEnable(hasOE);
        hasZLFEnable(hasZLF);
        hasCSP(hasCSP);
        hasCINTEnable(hasCINT);
        // Initial routing-button visibility comes from the device flag;
        // displayCurrentInitializerSettings later replaces it according to whether the positive
        // input is CVREF.
        useCVREFEnable(hasCVREF);
        // Each combo box takes its items from a model wrapping the given Setting; the
        // posRefRegUses queries below search whatever items these models supply.
        compPositiveInputBox.setModel(new SettingComboBoxModel(posInput));
        compNegativeInputBox.setModel(new SettingComboBoxModel(negInput));
        hasHysteresisEnable(useCHYS);
        hasSyncEnable(useCSYNC);
        // setSelected fires no ActionListener, so setting the initial interrupt state here sends
        // no event.
        setUseInterrupt(interruptState);
        if (hasCVREFModule) {
            cvrefDAC.setText("CVREF");
        }
    }

    /**
     * Makes the given initializer the selected one, then copies its stored values into the
     * controls. Every string argument except powerMode must be non-null, because equals is called
     * on it; a null powerMode leaves the low power box as it was. Check boxes and radio buttons
     * are set with setSelected, which fires no ActionEvent, so this path sends no setting events
     * for them.
     */
    public void displayCurrentInitializerSettings(int selectedInitializer, String enable, String pinOuput, String polarity,
                                                  String powerMode, String hysteresis, String sync, String posEdge,
                                                  String negEdge, String posInput, String negInput, String zlf,
                                                  String cvref) {

        super.setSelectedInitializer(selectedInitializer);
        if (enable.equals("enabled")) {
            compEnable.setSelected(true);
        } else {
            compEnable.setSelected(false);
        }

        if (pinOuput.equals("COUT_pin")) {
            pinOutput.setSelected(true);
        } else {
            pinOutput.setSelected(false);
        }

        // Any value other than inverted, unknown ones included, selects Non Inverted, and the
        // button group then clears Inverted.
        if (polarity.equals("inverted")) {
            compPolarityInverted.setSelected(true);
        } else {
            compPolarityNotInverted.setSelected(true);
        }

        if (powerMode != null) {
            if (powerMode.equals("lo_speed")) {
                lowPowerEnable.setSelected(true);
            } else {
                lowPowerEnable.setSelected(false);
            }
        }

        if (hysteresis.equals("update")) {
            compHysteresis.setSelected(true);
        } else {
            compHysteresis.setSelected(false);
        }

        // Accepts two spellings: synchronous or enabled ticks the box, asynchronous or disabled
        // clears it, and any other value leaves it unchanged.
        if (sync.equals("synchronous")) {
            syncMode.setSelected(true);
        } else if (sync.equals("asynchronous")) {
            syncMode.setSelected(false);
        } else if (sync.equals("enabled")) {
            syncMode.setSelected(true);
        } else if (sync.equals("disabled")) {
            syncMode.setSelected(false);
        }
        
        // Each edge box is ticked only for the exact value its handler sends when ticked; anything
        // else, such as no_intFlag, clears it.
        compNegGoingEdge.setSelected(negEdge.equals("intFlag_neg"));
        compPosGoingEdge.setSelected(posEdge.equals("intFlag_pos"));
        
        // Unlike the boxes above, changing a combo selection can raise item events, which may send
        // CPCH or CNCH and refresh the module label through the item handlers below.
        compPositiveInputBox.setSelectedItem(posInput);
        compNegativeInputBox.setSelectedItem(negInput);
        
        if (zlf.equals("filtered")) {
            compZLF.setSelected(true);
        } else {
            compZLF.setSelected(false);
        }

        // Any value other than DAC selects the FVR button, and the group clears DAC.
        if (cvref.equals("DAC")) {
            cvrefDAC.setSelected(true);
        } else {
            cvrefFVR.setSelected(true);
        }

        // the CVREF routing buttons are only shown when CVREF is the positive input
        useCVREFEnable(posInput.equalsIgnoreCase("CVREF"));

    }

    public void setUseInterrupt(boolean use) {
        interruptEnable.setSelected(use);
    }

    /**
     * Scans the positive input items in order and returns true at the first whose text contains
     * 12; with no items the loop never runs and the result is false. Example: an item C12IN+_pin
     * matches.
     */
    public boolean posRefRegUses12() {
        for (int i = 0; i < compPositiveInputBox.getItemCount(); i++) {
            if (compPositiveInputBox.getItemAt(i).toString().contains("12")) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Builds the pattern C + instance + IN+. For instance 1 it searches for C1IN+, which
     * C12IN+_pin does not contain, because a 2 sits between the 1 and IN.
     */
    public boolean posRefRegUsesInstance(String instance) {
        for (int i = 0; i < compPositiveInputBox.getItemCount(); i++) {
            if (compPositiveInputBox.getItemAt(i).toString().contains("C" + instance + "IN+")) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * True if any positive input item contains IN0+; an item named C1IN0+ would match, C12IN+_pin
     * would not.
     */
    public boolean posRefRegUsesPinNumber() {
        for (int i = 0; i < compPositiveInputBox.getItemCount(); i++) {
            if (compPositiveInputBox.getItemAt(i).toString().contains("IN0+")) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Needs the exact run CIN+, with nothing between C and IN, so items such as C1IN+ or
     * C12IN+_pin do not match.
     */
    public boolean posRefRegUsesNone() {
        for (int i = 0; i < compPositiveInputBox.getItemCount(); i++) {
            if (compPositiveInputBox.getItemAt(i).toString().contains("CIN+")) {
                return true;
            }
        }
        return false;
    }    

    /**
     * Uses the same selection path as displayCurrentInitializerSettings, so it can likewise
     * trigger the input item handlers.
     */
    public void setPosInputOption(String option) {
        compPositiveInputBox.setSelectedItem(option);
    }

    public void setNegInputOption(String option) {
        compNegativeInputBox.setSelectedItem(option);
    }

    /**
     * setSelected fires no ActionEvent, so this changes the box without sending COE.
     */
    public void setOutput(boolean enable) {
        if (enable) {
            pinOutput.setSelected(true);
        } else {
            pinOutput.setSelected(false);
        }
    }
    
    // if pin output is available
    public void hasOutputEnable(boolean enable) {
        pinOutput.setVisible(enable);
    }
    
    // if the zero latency filter is available
    private void hasZLFEnable(boolean enable) {
        compZLF.setVisible(enable);
    }
            
    private void hasCSP(boolean enable) {
        lowPowerEnable.setVisible(enable);
    }
    
    // If cint is enable
    private void hasCINTEnable(boolean enable) {
        // The label and both edge boxes are hidden together, so the Interrupt Flag Set On row
        // disappears as a whole.
        this.jLabel9.setVisible(enable);
        this.compNegGoingEdge.setVisible(enable);
        this.compPosGoingEdge.setVisible(enable);
    }
    
    // If cvref is enable
    public void useCVREFEnable(boolean enable) {
        // Called from the constructor and from displayCurrentInitializerSettings, and public, so
        // the most recent call decides; it changes visibility only and leaves the selected source
        // alone.
        this.jLabel1.setVisible(enable);
        this.cvrefDAC.setVisible(enable);
        this.cvrefFVR.setVisible(enable);
    }
    
    // if hysteresis is enable
    public void hasHysteresisEnable(boolean hasCHYS) {
        compHysteresis.setVisible(hasCHYS);
    }

    // if CSYNC is enable
    public void hasSyncEnable(boolean hasCSYNC) {
        syncMode.setVisible(hasCSYNC);
    }

    /**
     * Runs the inherited cleanup first, then detaches all child components from this container.
     */
    @Override
    protected void cleanUp() {
        super.cleanUp();
        this.removeAll();
    }

    /**
     * Creates every control, sets its text, tooltip and border, and wires one listener per control
     * to a handler method below. It then builds three nested GroupLayouts: jPanel1 for the four
     * option boxes, settings for the main grid, and the outer layout for the container returned by
     * getIt().
     */
    private void initComponents()// GEN-BEGIN:initComponents
    {
        this.compPolarity = new ButtonGroup();
        this.compCVREF = new ButtonGroup();
        this.settings = new JPanel();
        this.jLabel5 = new JLabel();
        this.compPolarityInverted = new JRadioButton();
        this.compPolarityNotInverted = new JRadioButton();
        this.jLabel9 = new JLabel();
        this.jLabel11 = new JLabel();
        this.compPositiveInputBox = new JComboBox<>();
        this.jLabel12 = new JLabel();
        this.compNegativeInputBox = new JComboBox<>();
        this.compPosGoingEdge = new JCheckBox();
        this.compNegGoingEdge = new JCheckBox();
        this.compEnable = new JCheckBox();
        this.syncMode = new JCheckBox();
        this.jLabel1 = new JLabel();
        this.cvrefFVR = new JRadioButton();
        this.cvrefDAC = new JRadioButton();
        this.jPanel1 = new JPanel();
        this.lowPowerEnable = new JCheckBox();
        this.compHysteresis = new JCheckBox();
        this.pinOutput = new JCheckBox();
        this.compZLF = new JCheckBox();
        this.interruptEnable = new JCheckBox();

        // The matte border has zero top width, so only the left, bottom and right edges are drawn.
        this.settings.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new Color(0, 0, 0)));
        this.settings.setMaximumSize(new Dimension(370, 376));
        this.jLabel5.setText("Output Polarity:");
        // Adding both polarity buttons to compPolarity makes them exclusive; neither starts
        // selected, so one is chosen only when displayCurrentInitializerSettings or a click
        // selects it.
        this.compPolarity.add(this.compPolarityInverted);
        this.compPolarityInverted.setText("Inverted");
        this.compPolarityInverted.setToolTipText("Comparator output is inverted");
        this.compPolarityInverted.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                compPolarityInvertedActionPerformed(evt);
            }
        });

        this.compPolarity.add(this.compPolarityNotInverted);
        this.compPolarityNotInverted.setText("Non Inverted");
        this.compPolarityNotInverted.setToolTipText("Comparator output is not inverted");
        this.compPolarityNotInverted.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                compPolarityNotInvertedActionPerformed(evt);
            }
        });

        this.jLabel9.setText("Interrupt Flag Set On:");
        
        this.jLabel11.setText("Positive Input: ");

        this.compPositiveInputBox.setFont(new Font("Tahoma", Font.PLAIN, 11));
        this.compPositiveInputBox.setToolTipText("Comparator Positive Input Channel Select");
        // The prototype value fixes the preferred width from this sample text instead of measuring
        // every item, so the width does not depend on the items the model later supplies.
        this.compPositiveInputBox.setPrototypeDisplayValue("C12IN+_pin");
        // Item events carry the selection change and drive the setting event and module label.
        this.compPositiveInputBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                compPositiveInputBoxItemStateChanged(evt);
            }
        });
        this.compPositiveInputBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                compPositiveInputBoxActionPerformed(evt);
            }
        });

        this.jLabel12.setText("Negative Input:");
        this.compNegativeInputBox.setFont(new Font("Tahoma", Font.PLAIN, 11));
        this.compNegativeInputBox.setToolTipText("Comparator Negative Input Channel Select");
        this.compNegativeInputBox.setPrototypeDisplayValue("C12IN3-_pin");
        this.compNegativeInputBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                compNegativeInputBoxItemStateChanged(evt);
            }
        });
        this.compNegativeInputBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                compNegativeInputBoxActionPerformed(evt);
            }
        });

        this.compPosGoingEdge.setText("rising edge");
        this.compPosGoingEdge.setToolTipText("The CxIF interrupt flag will be set upon a"
                + " positive going edge of the CxOUT bit");
        this.compPosGoingEdge.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        this.compPosGoingEdge.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                compPosGoingEdgeActionPerformed(evt);
            }
        });

        this.compNegGoingEdge.setText("falling edge");
        this.compNegGoingEdge.setToolTipText("The CxIF interrupt flag will be set upon a negative"
                + " going edge of the CxOUT bit");
        this.compNegGoingEdge.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        this.compNegGoingEdge.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                compNegGoingEdgeActionPerformed(evt);
            }
        });

        // Starts ticked, so before any initializer is displayed the box shows the comparator as
        // enabled.
        this.compEnable.setSelected(true);
        this.compEnable.setText("Enable Comparator");
        this.compEnable.setToolTipText("Enable the Comparator module");
        this.compEnable.setBorder(null);
        this.compEnable.setHorizontalAlignment(SwingConstants.CENTER);
        this.compEnable.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                compEnableActionPerformed(evt);
            }
        });
        
        this.syncMode.setText("Enable Synchronous Mode");
        this.syncMode.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        this.syncMode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                syncModeActionPerformed(evt);
            }
        });

        this.jLabel1.setText("routed to:");
        this.compCVREF.add(this.cvrefFVR);
        this.cvrefFVR.setText("FVR (1.2V)");
        this.cvrefFVR.setToolTipText("FVR BUF1 routed to CVREF");
        this.cvrefFVR.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cvrefFVRActionPerformed(evt);
            }
        });

        this.compCVREF.add(this.cvrefDAC);
        this.cvrefDAC.setText("DAC");
        this.cvrefDAC.setToolTipText("DAC routed to CVREF");
        this.cvrefDAC.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cvrefDACActionPerformed(evt);
            }
        });

        this.lowPowerEnable.setText("Enable Low Power");
        this.lowPowerEnable.setToolTipText("Comparator operates in low-power, low-speed "
                + "mode");
        this.lowPowerEnable.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        this.lowPowerEnable.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                lowPowerEnableActionPerformed(evt);
            }
        });
        
        this.compHysteresis.setText("Enable Comparator Hysteresis");
        this.compHysteresis.setToolTipText("Comparator output to Timer1 and I/O pin is "
                + "synchronous to changes on Timer1 clock source. Output "
                + "updated on the falling edge of Timer1 clock source.");
        this.compHysteresis.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        this.compHysteresis.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                compHysteresisActionPerformed(evt);
            }
        });

        this.pinOutput.setText("Enable Pin Output");
        this.pinOutput.setToolTipText("CxOUT is present on the CxOUT pin. Requires that the"
                + " associated TRIS bit be cleared to actually drive the pin. "
                + "Not affected by CxON.");
        this.pinOutput.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        this.pinOutput.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                pinOutputActionPerformed(evt);
            }
        });

        this.compZLF.setText("Enable Comparator Zero Latency Filter");
        this.compZLF.setToolTipText("Comparator output is filtered");
        this.compZLF.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        this.compZLF.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                compZLFActionPerformed(evt);
            }
        });

        // jPanel1 stacks the four option boxes vertically with unrelated-size gaps between them,
        // and its trailing horizontal gap can grow to absorb spare width.
        final GroupLayout jPanel1Layout = new GroupLayout(this.jPanel1);
        this.jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                          .addGroup(jPanel1Layout.createSequentialGroup()
                                                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                              .addComponent(this.lowPowerEnable)
                                                              .addComponent(this.compHysteresis)
                                                              .addComponent(this.pinOutput)
                                                              .addComponent(this.compZLF))
                                                    .addGap(0, 20, Short.MAX_VALUE)));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                       .addGroup(jPanel1Layout.createSequentialGroup()
                                                 .addGap(8, 8, 8)
                                                 .addComponent(this.lowPowerEnable)
                                                 .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                 .addComponent(this.compHysteresis)
                                                 .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                 .addComponent(this.pinOutput)
                                                 .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                 .addComponent(this.compZLF)
                                                 .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        final GroupLayout settingsLayout = new GroupLayout(this.settings);
        this.settings.setLayout(settingsLayout);
        // Horizontally, after a 10 pixel margin, the left column holds enable, sync mode and
        // jPanel1. The right column holds the polarity row, the input row with its labels and two
        // combos (same width, allowed to grow) followed by the CVREF routing controls, and the
        // interrupt edge row.
        settingsLayout.setHorizontalGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                           .addGroup(settingsLayout.createSequentialGroup()
                                                     .addGap(10, 10, 10)
                                                     .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                               .addComponent(this.compEnable)
                                                               .addComponent(this.syncMode)
                                                               .addComponent(this.jPanel1,
                                                                             GroupLayout.PREFERRED_SIZE,
                                                                             GroupLayout.DEFAULT_SIZE,
                                                                             GroupLayout.PREFERRED_SIZE))
                                                     .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)

                                                     .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                               .addGroup(settingsLayout.createSequentialGroup()
                                                                         .addComponent(this.jLabel5)
                                                                         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                         .addComponent(this.compPolarityInverted)
                                                                         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                         .addComponent(this.compPolarityNotInverted))
                                                               .addGroup(settingsLayout.createSequentialGroup()
                                                                         .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                                   .addComponent(this.jLabel11)
                                                                                   .addComponent(this.jLabel12))
                                                                         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                         .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                                                   .addComponent(this.compNegativeInputBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                                   .addComponent(this.compPositiveInputBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                                                         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                         .addComponent(this.jLabel1)
                                                                         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                         .addComponent(this.cvrefFVR)
                                                                         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                         .addComponent(this.cvrefDAC))

                                                               .addGroup(settingsLayout.createSequentialGroup()
                                                                         .addComponent(this.jLabel9)
                                                                         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                         .addComponent(this.compPosGoingEdge)
                                                                         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                         .addComponent(this.compNegGoingEdge))
                                                              )
                                                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        // Vertically, enable shares a baseline with the positive input and CVREF controls, and
        // sync mode with the negative input. Below, polarity and the interrupt edges stack on the
        // right while jPanel1 sits beside them on the left.
        settingsLayout.setVerticalGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(settingsLayout.createSequentialGroup()
                                                  .addGap(9, 9, 9)
                                                  .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                            .addComponent(this.compEnable)
                                                            .addComponent(this.jLabel11)
                                                            .addComponent(this.compPositiveInputBox,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
                                                            .addComponent(this.jLabel1)
                                                            .addComponent(this.cvrefFVR)
                                                            .addComponent(this.cvrefDAC))
                                                  .addGap(10, 10, 10)
                                                  .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)

                                                            .addComponent(this.jLabel12)
                                                            .addComponent(this.compNegativeInputBox,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
                                                            .addComponent(this.syncMode))

                                                  .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                            .addGroup(settingsLayout.createSequentialGroup()
                                                                      .addGap(10, 10, 10)
                                                                      .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                                                .addComponent(this.jLabel5)
                                                                                .addComponent(this.compPolarityInverted,GroupLayout.PREFERRED_SIZE,23,GroupLayout.PREFERRED_SIZE)
                                                                                .addComponent(this.compPolarityNotInverted))
                                                                      .addGap(9, 9, 9)
                                                                      .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                                                .addComponent(this.jLabel9)
                                                                                .addComponent(this.compPosGoingEdge)
                                                                                .addComponent(this.compNegGoingEdge)))

                                                            .addGroup(settingsLayout.createSequentialGroup()
                                                                      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                      .addComponent(this.jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                                  .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        this.interruptEnable.setText("Enable Comparator Interrupt");
        this.interruptEnable.setToolTipText("Enable the Comparator Interrupt");
        this.interruptEnable.setBorder(null);
        this.interruptEnable.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                interruptEnableActionPerformed(evt);
            }
        });

        // The outer layout stretches the settings panel across the full width and height of the
        // getIt() container and places the interrupt box below it, with a 10 pixel gap above it
        // and an 8 pixel gap below it.
        final GroupLayout layout = new GroupLayout(this.getIt());
                this.getIt().setLayout(layout);
                layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                          .addComponent(this.settings, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                          .addGroup(layout.createSequentialGroup()
                                                    .addContainerGap()
                                                    .addComponent(this.interruptEnable)
                                                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

                layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                  .addComponent(this.settings, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                  .addGap(10, 10, 10)
                                                  .addComponent(this.interruptEnable)
                                                  .addGap(8, 8, 8)));

    }//GEN-END:initComponents

    /**
     * Sends enabled or disabled from the box state under INTERRUPT_CHANGED; setUseInterrupt
     * changes the same box without sending anything.
     */
    private void interruptEnableActionPerformed(ActionEvent evt) {
        this.fireViewerEvent("setting",
                             INTERRUPT_CHANGED,
                             this.interruptEnable.isSelected() ? "enabled" : "disabled");
    }

    /**
     * Sends update/dontupdate under CHYS, the values that tick this box on display.
     */
    private void compHysteresisActionPerformed(ActionEvent evt) {
        this.fireViewerEvent("setting",
                             "CHYS",
                             this.compHysteresis.isSelected() ? "update" : "dontupdate");
    }
        
    /**
     * Sends only synchronous or asynchronous, although the display method also reads enabled and
     * disabled.
     */
    private void syncModeActionPerformed(ActionEvent evt) {
        this.fireViewerEvent("setting",
                             "CSYNC",
                             this.syncMode.isSelected() ? "synchronous" : "asynchronous");
    }

    /**
     * Sends COUT_pin when ticked and COUT_internal otherwise; the display method ticks the box
     * only for COUT_pin, so both values round-trip.
     */
    private void pinOutputActionPerformed(ActionEvent evt) {
        this.fireViewerEvent("setting",
                             "COE",
                             this.pinOutput.isSelected() ? "COUT_pin" : "COUT_internal");
    }

    /**
     * Sends enabled or disabled, the same strings that displayCurrentInitializerSettings compares
     * its enable argument against.
     */
    private void compEnableActionPerformed(ActionEvent evt) {
        this.fireViewerEvent("setting",
                "CON",
                this.compEnable.isSelected() ? "enabled" : "disabled");
    }

    /**
     * Sends CINTN as intFlag_neg when ticked and no_intFlag when cleared. The positive edge
     * handler below uses CINTP and intFlag_pos, and the two boxes are independent, so both edges
     * can be selected at once.
     */
    private void compNegGoingEdgeActionPerformed(ActionEvent evt) {
        if (this.compNegGoingEdge.isSelected()) {
            this.fireViewerEvent("setting",
                                 "CINTN",
                                 "intFlag_neg");
        } else {
            this.fireViewerEvent("setting",
                                 "CINTN",
                                 "no_intFlag");
        }
    }

    private void compPosGoingEdgeActionPerformed(ActionEvent evt) {
        if (this.compPosGoingEdge.isSelected()) {
            this.fireViewerEvent("setting",
                                 "CINTP",
                                 "intFlag_pos");
        } else {
            this.fireViewerEvent("setting",
                                 "CINTP",
                                 "no_intFlag");
        }
    }

    /**
     * JComboBox raises DESELECTED for the old item and SELECTED for the new one, so testing for
     * SELECTED sends one CNCH event per change. After sending the raw item text, it recomputes
     * NEGCHANNEL, which is null unless the item is a PRG output, and rebuilds the label with the
     * current POSCHANNEL.
     */
    private void compNegativeInputBoxItemStateChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            this.fireViewerEvent("setting",
                                 "CNCH",
                                 this.compNegativeInputBox.getSelectedItem().toString());
            NEGCHANNEL = this.selectModuleName(this.compNegativeInputBox.getSelectedItem().toString());
            this.displayMessage(NEGCHANNEL, POSCHANNEL);
        }
    }

    private void compPositiveInputBoxActionPerformed(ActionEvent evt) {
    }

    /**
     * Mirror of the negative input handler, for CPCH and POSCHANNEL. Example: choosing PRG2_output
     * sets POSCHANNEL to PRG2, and with NEGCHANNEL null the label becomes User needs to
     * initialize:$PRG2$.
     */
    private void compPositiveInputBoxItemStateChanged(ItemEvent evt) {

        if (evt.getStateChange() == ItemEvent.SELECTED) {
            this.fireViewerEvent("setting",
                                 "CPCH",
                                 this.compPositiveInputBox.getSelectedItem().toString());
            POSCHANNEL = this.selectModuleName(this.compPositiveInputBox.getSelectedItem().toString());
            this.displayMessage(NEGCHANNEL, POSCHANNEL);
        }
    }

    /**
     * This sends not inverted, while displayCurrentInitializerSettings checks only for inverted
     * and treats every other value as not inverted.
     */
    private void compPolarityNotInvertedActionPerformed(ActionEvent evt) {
        this.fireViewerEvent("setting",
                             "CPOL",
                             "not inverted");
    }

    private void compPolarityInvertedActionPerformed(ActionEvent evt) {
        this.fireViewerEvent("setting",
                             "CPOL",
                             "inverted");
    }
    
    /**
     * Sends lo_speed when ticked and hi_speed otherwise; the display method ticks the box only for
     * lo_speed.
     */
    private void lowPowerEnableActionPerformed(ActionEvent evt) {
        this.fireViewerEvent("setting",
                "CSP",
                this.lowPowerEnable.isSelected() ? "lo_speed" : "hi_speed");
    }

    /**
     * Sends filtered when ticked and unfiltered otherwise; the display method ticks the box only
     * for filtered.
     */
    private void compZLFActionPerformed(ActionEvent evt) {
        this.fireViewerEvent("setting",
                "CZLF",
                this.compZLF.isSelected() ? "filtered" : "unfiltered");
    }

    private void compNegativeInputBoxActionPerformed(ActionEvent evt) {
    }

    /**
     * Both CVREF buttons send RSEL. A click on a grouped radio button leaves that button selected,
     * so this handler sends FVR Buf1 and the DAC handler sends DAC.
     */
    private void cvrefFVRActionPerformed(ActionEvent evt) {
        this.fireViewerEvent("setting",
                "RSEL",
                this.cvrefFVR.isSelected() ? "FVR Buf1" : "DAC");
    }

    private void cvrefDACActionPerformed(ActionEvent evt) {
        this.fireViewerEvent("setting",
                "RSEL",
                this.cvrefDAC.isSelected() ? "DAC" : "FVR Buf1");
    }

    /**
     * Builds the module label from the two names, adding a closing $ after them. Examples: PRG1
     * and PRG2 give User needs to initialize:$PRG1 PRG2$; a negative PRG1 alone gives User needs
     * to initialize:$PRG1 $, with a space before the $, because the space is appended with the
     * negative name.
     */
    void displayMessage(String negChannel, String posChannel) {

        StringBuilder str = new StringBuilder("User needs to initialize:$");

        if (negChannel != null || posChannel != null) {
            if (negChannel != null) {
                str.append(negChannel);
                str.append(" ");
            }
            if (posChannel != null) {
                str.append(posChannel);
            }
            str.append("$");
        }

        // When both names are null, null is passed instead of the bare prefix string.
        if ((negChannel == null) && (posChannel == null)) {
            super.setUsingModuleLabel(null);
        } else {
            super.setUsingModuleLabel(str.toString());
        }

    }

    /**
     * Matches, exactly and case-sensitively, only PRG1_output and PRG2_output; every other option,
     * pin names included, returns null. The option must be non-null, since equals is called on it.
     */
    String selectModuleName(String option) {
        String moduleName = null;

        if (option.equals("PRG1_output")) {
            moduleName = "PRG1";
        }
        if (option.equals("PRG2_output")) {
            moduleName = "PRG2";
        }
        return moduleName;
    }    

}
