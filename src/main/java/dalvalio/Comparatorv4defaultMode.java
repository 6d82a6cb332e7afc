package dalvalio;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.RegisterInterface;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.util.Iterator;
import java.util.List;

/**
 * Implements both listener interfaces, but moduleChanged and pcgSettingChanged have empty bodies,
 * so the work here is driven by viewer events and by the pin-manager callbacks pinAllocated and
 * pinDeallocated.
 */
public class Comparatorv4defaultMode extends ModuleMode implements ViewerEventListener, ModuleEventListener {
    /**
     * Created in enableMode and set to null in cleanUp; pinAllocated, pinDeallocated and the
     * settings handlers call it without a null check, so they rely on enableMode having run first.
     */
    private Comparatorv4defaultModeViewer viewer;
    /**
     * Built in the constructor with the "CMP" name and the instance number; enableMode and
     * reloadConfiguration only build a fallback model when this is still null.
     */
    private DefaultModuleModel model;
    /**
     * Set by codeGenerationSuccessful; the next setting change clears it and re-adds the module to
     * the generate list, so a change made after generation asks for new code once rather than on
     * every event.
     */
    private boolean codeGenerated;

    // Module Settings
    public static final String COMP_ENABLE = "CON";
    /**
     * Setting aliases used to look options up in the module data and in each initializer;
     * hysteresis and sync are also tried with the instance prefix, for example "C2CSYNC".
     */
    public static final String COMP_OUTPUT = "COUT";
    public static final String COMP_OUTPUT_ENABLE = "COE";
    public static final String COMP_POLARITY = "CPOL";
    public static final String COMP_POWER = "CSP";
    public static final String COMP_HYSTERESIS = "CHYS";
    public static final String COMP_SYNC = "CSYNC";
    public static final String COMP_INTP = "CINTP";
    public static final String COMP_INTN = "CINTN";
    public static final String COMP_PCH = "CPCH";
    /**
     * Positive-channel option that routes the internal reference into the comparator; while it is
     * selected the viewer enables the reference-source controls and the reference-select setting
     * decides which module is requested.
     */
    public static final String COMP_PCH_CVREF = "CVref";
    public static final String COMP_NCH = "CNCH";
    /**
     * Always used with the instance prefix in this class, so instance 1 looks up the setting
     * "C1RSEL"; its presence in the constructor sets hasCVREFBit.
     */
    public static final String COMP_CVREF = "RSEL";
    public static final String COMP_INTERRUPT_FLAG = "CIF";
    public static final String COMP_INTERRUPT_ENABLE = "CIE";

    // Setting Valid Values
    public static final String COMP_OUTPUT_OE = "COUT_pin";
    public static final String COMP_OUTPUT_NOE = "COUT_internal";

    public static final String COMP_CPOL_INV = "inverted";
    public static final String COMP_CPOL_NINV = "not inverted";

    public static final String COMP_CSP_HI = "hi_speed";
    public static final String COMP_CSP_LOW = "lo_speed";

    public static final String COMP_CHYS_EN = "update";
    public static final String COMP_CHYS_DIS = "dontupdate";

    /**
     * When the device has a per-instance sync setting, viewerSetting turns "synchronous" into
     * "enabled" and any other value into "disabled" before storing it.
     */
    public static final String COMP_CSYNC_EN = "synchronous";
    public static final String COMP_CSYNC_DIS = "asynchronous";
    // CINTP (C1IN+_INT)
    public static final String COMP_CINTP_EN = "intFlag_pos";
    public static final String COMP_CINTP_DIS = "no_intFlag";

    // CINTN (C1IN-_INT)
    public static final String COMP_CINTN_EN = "intFlag_neg";
    public static final String COMP_CINTN_DIS = "no_intFlag";

    /**
     * The zero-latency filter alias is probed in the constructor; only when it exists is its
     * option read for the viewer.
     */
    public static final String COMP_CZLF = "CZLF";
    public static final String COMP_CZLF_FILTERED = "filtered";
    public static final String COMP_CZLF_UNFILTERED = "unfiltered";

    /**
     * "DAC" is both a reference-select option and a module name; when requesting "DAC" returns
     * false the code falls back to "DAC1" in several places.
     */
    public static final String COMP_CVREF_DAC = "DAC";
    /**
     * Positive options naming a numbered DAC output; selecting one requests the matching module
     * DAC1 to DAC4, and removing or changing the last initializer that names it releases that
     * module.
     */
    public static final String COMP_POS_DAC1 = "DAC1_output";
    public static final String COMP_POS_DAC2 = "DAC2_output";
    public static final String COMP_POS_DAC3 = "DAC3_output";
    public static final String COMP_POS_DAC4 = "DAC4_output";
    public static final String COMP_PRG1 = "PRG1_output";
    public static final String COMP_PRG2 = "PRG2_output";

    /**
     * Reference-select option meaning the fixed voltage reference buffer; choosing it makes the
     * mode request the "FVR" module and store that option's value.
     */
    public static final String COMP_CVREF_FVR = "FVR Buf1";

    // Interrupt Constants
    public static final String COMP_INTERRUPT = "CI";
    public static final String COMP_INTERRUPT_DISPLAY = "Comparator Interrupt";
    public static final String COMP_INTERRUPT_FUNCTION_NAME = "ISR";

    // Interrupt Container Declaration
    public static boolean useInterrupt = false;

    // Instance Number
    public String instanceNumber;

    /**
     * Held pins, null meaning not held; on devices with hasC12INPOS the positive side uses
     * pinCIN_POS and pinCIN12_POS, with hasC1INPOS it uses pinCIN0_POS and pinCIN1_POS, and
     * otherwise pinCIN_POS alone, while the five negative fields and pinCOUT apply to every
     * device.
     */
    private Pin pinCIN_POS,pinCIN0_POS, pinCIN1_POS, pinCIN12_POS, pinCIN0_NEG, pinCIN1_NEG, pinCIN2_NEG,pinCIN3_NEG,pinCIN4_NEG, pinCOUT;

    public String comparatorPinInstanceNumber;

    /**
     * Alert ids passed to reportAlert and removeAlert; reporting the same id again replaces the
     * message, and removing it clears whichever message was last reported under it.
     */
    private static final int ALERT_ID_NO_COUT = 0;
    private static final String ALERT_MESSAGE_NO_COUT = "The Comparator Output pin is either not available or not selected in the Pin Manager window.";

    private static final int ALERT_ID_NO_CIN_POS = 1;
    private static final String ALERT_MESSAGE_NO_CIN_POS = "The selected positive reference pin is either not available or not selected in the Pin Manager window.";

    private static final int ALERT_ID_NO_CIN_NEG = 2;
    private static final String ALERT_MESSAGE_NO_CIN_NEG = "The selected negative reference pin is either not available or not selected in the Pin Manager window.";

    /**
     * The SCOMP conflict message is reported under ALERT_ID_NO_COUT, which shares its value, so
     * removing the output alert also clears this message.
     */
    private static final int ALERT_ID_SC_USED = 0;
    private static final String ALERT_MESSAGE_SC_USED = "The SC pin is used in other context.";
    /**
     * Whether the positive or the negative channel holds SCOMP. They are kept across setting
     * events, so that a channel selecting SCOMP later sees the other channel's use.
     */
    private boolean scUsedPos, scUsedNeg;
    /**
     * False only when the device name contains "1786" and this is instance 4; then no output pin
     * is requested and the output controls are hidden.
     */
    private boolean hasOutPin;
    /**
     * True when the module data has an output-enable setting; without it the output always goes to
     * the pin, so enableMode and reloadConfiguration request the output pin unconditionally.
     */
    private boolean hasOutputEnable;
    private boolean hasZLF;
    /**
     * Checked in displayCurrentInitializerSettings; when false the viewer receives null for the
     * speed option instead of an empty string.
     */
    public boolean hasCSP;
    public String pinAliasPosFormat;
    public String pinAliasNegFormat;
    public String regOptionPosFormat;


    public final String OPTION_FORMAT_SHARED = "shared";
    public final String OPTION_FORMAT_INSTANCE = "instance";
    public final String OPTION_FORMAT_PIN_NUMBER = "pinnumber";
    public final String OPTION_FORMAT_NONE = "none";


    /**
     * True when the device name contains "1826", "1827" or "1847"; then instance 1 can use its own
     * positive pin or the shared "C12IN+", and instance 2 can use only the shared one.
     */
    public boolean hasC12INPOS;

    /**
     * True when the device name contains "178", "171" or "176", where positive inputs are numbered
     * IN0+ and IN1+; branches test hasC12INPOS first, so that flag wins if both match.
     */
    public boolean hasC1INPOS;
    /**
     * useCHYS says some hysteresis setting exists; hasCxHYS says it is the prefixed one, for
     * example "C1CHYS", which decides the alias read in displayCurrentInitializerSettings and
     * written in viewerSetting.
     */
    public boolean hasCxHYS;
    public boolean useCHYS;
    /**
     * Same pairing as the hysteresis flags, for the output synchronisation setting.
     */
    public boolean hasCxSYNC;
    public boolean useCSYNC;
    /**
     * True only when both interrupt-edge settings exist; with only one of them the viewer gets
     * empty strings for both.
     */
    public boolean hasCINT;
    /**
     * True when the prefixed reference-select setting exists; it switches addNewInitializer,
     * reloadConfiguration and removeInit into the paths that request or release modules for the
     * internal reference.
     */
    public boolean hasCVREFBit;
    /**
     * True when the device name contains "K20"; then the internal reference is supplied by a
     * "CVREF" module rather than by "DAC".
     */
    public boolean hasCVREFModule;
    /**
     * "C" plus the model's instance number, for example "C2"; it prefixes per-instance aliases and
     * pin names such as "C2OUT".
     */
    private String compPrefix;
    /**
     * Additional-setting key on an initializer holding the numeric option value of the chosen
     * reference source, written as "0x" followed by Integer.toString of that value.
     */
    public static final String COMP_CVREF_SETTING_VALUE = "cvrefsettingvalue";


    /**
     * Reads everything it needs once; the flags set here are never changed afterwards, so a device
     * without a setting keeps skipping it for the life of this object.
     */
    public Comparatorv4defaultMode(Module moduleBase) {
        super(moduleBase, "Compare analog signal with preset threshold");

        // Extract the instance number of this module being used from the module name
        instanceNumber = moduleBase.getModuleName().replaceAll("[aA-zZ]", "");

        // Set up the comparator model
        model = new DefaultModuleModel("CMP", instanceNumber);
        compPrefix = "C" + model.getInstanceNumber();
        ModuleData moduleData = super.getModuleData();

        // The device name is matched by substring, so "1786" also matches the "178" test below.
        String device = PCGManager.getManager().getDeviceName();
        if (device.contains("1786") && instanceNumber.equals("4")) {
            hasOutPin = false;
        } else {
            hasOutPin = true;
        }

        // Detect models available for this device
            // zero latch filter
        if (moduleData.containsSettingByAlias(COMP_CZLF)) {
            hasZLF = true;
        } else {
            hasZLF = false;
        }
            // CSP setting
        if (moduleData.containsSettingByAlias(COMP_POWER)) {
            hasCSP = true;
        } else {
            hasCSP = false;
        }
            // COUT output enable
        if (moduleData.containsSettingByAlias(COMP_OUTPUT_ENABLE)) {
            hasOutputEnable = true;
        } else {
            hasOutputEnable = false;
        }

        if (device.contains("1826") || device.contains("1827") || device.contains("1847")) {
            hasC12INPOS = true;    // PIC16F1826/1827/1847

        } else {
            hasC12INPOS = false;    // not 16F1826/1827/1847
        }

        if (device.contains("178") || device.contains("171") || device.contains("176")) {
            hasC1INPOS = true;
        } else {
            hasC1INPOS = false;
        }

        // The prefixed alias is tried along with the plain one, and hasCxHYS records which of the
        // two exists.
        if (moduleData.containsSettingByAlias(compPrefix + COMP_HYSTERESIS) || moduleData.containsSettingByAlias(COMP_HYSTERESIS)) {
            useCHYS = true;
            if (moduleData.containsSettingByAlias(compPrefix + COMP_HYSTERESIS)) {
                hasCxHYS = true;
            } else {
                hasCxHYS = false;
            }
        } else {
            useCHYS = false;
        }
        if (moduleData.containsSettingByAlias(compPrefix + COMP_SYNC ) || moduleData.containsSettingByAlias(COMP_SYNC)) {
            useCSYNC = true;
            if (moduleData.containsSettingByAlias(compPrefix + COMP_SYNC)) {
                hasCxSYNC = true;
            } else {
                hasCxSYNC = false;
            }
        } else {
            useCSYNC = false;
        }
        // Both edge settings must exist, since the viewer shows them as a pair.
        if (moduleData.containsSettingByAlias(COMP_INTP) && moduleData.containsSettingByAlias(COMP_INTN)) {
            hasCINT = true;
        } else {
            hasCINT = false;
        }
        if (moduleData.containsSettingByAlias(compPrefix + COMP_CVREF)) {
            hasCVREFBit = true;
        } else {
            hasCVREFBit = false;
        }
        if (device.contains("K20")) {
            hasCVREFModule = true;
        } else {
            hasCVREFModule = false;
        }
    }

    /**
     * Called by the pin manager when a pin is given to this module; the function name decides the
     * channel, a name with "+" goes to the positive input and one with "-" to the negative input,
     * and anything else is treated as the output. The method returns null on every path.
     */
    public String pinAllocated(Pin pin) {
        String pinName = pin.getFunctionName();
        String pinNameOption;
        // Comparator Positive input pin
        if (pinName.contains("+")) {
            // For example, pin "C2IN+" on instance "2" becomes option "CIN+_pin". The instance
            // digit is removed so that all instances share one option vocabulary; the shared
            // "C12IN+" keeps its name and becomes "C12IN+_pin".
            pinNameOption = pinName.replaceAll("C" + instanceNumber + "IN", "CIN") + "_pin";
            // Instance 1 on these devices switches between its own pin and the shared one: taking
            // one releases the other, unless an initializer other than the selected one still
            // names it.
            if (hasC12INPOS) {
                if (instanceNumber.equals("1")) {
                    if (pinName.contains("12")) {
                        // release pinCIN_POS if no other initializers are using it
                        if(pinCIN_POS != null && !model.anyInitializerExceptSelectedUsesByAlias(COMP_PCH, "CIN+_pin")) {
                            PCGManager.getManager().releasePin(pinCIN_POS);
                            pinCIN_POS = null;
                        }
                        // Nothing happens when this kind of pin is already held, so a repeated
                        // allocation does not change options or alerts.
                        if(pinCIN12_POS == null) {
                            setCIN12PosPin(pin, pinName);
                            removeAlert(ALERT_ID_NO_CIN_POS);
                            viewer.setPosInputOption(pinNameOption);

                            // When the alternative pin is not held, every pin-based initializer
                            // follows the new pin; otherwise only the selected one changes, so
                            // initializers still using the other pin keep it.
                            if(pinCIN_POS == null ) {
                                setSettingForAllInitializers(COMP_PCH, pinNameOption);
                            } else {
                                model.getSelectedInitializer().setOptionByAlias(COMP_PCH, pinNameOption);
                            }
                        }
                    } else {
                        // release pinCIN12_POS if no other initializers are using it
                        if(pinCIN12_POS != null && !model.anyInitializerExceptSelectedUsesByAlias(COMP_PCH, "C12IN+_pin")) {
                            PCGManager.getManager().releasePin(pinCIN12_POS);
                            pinCIN12_POS = null;
                        }
                        if(pinCIN_POS == null) {
                            setCINPosPin(pin, pinName);
                            removeAlert(ALERT_ID_NO_CIN_POS);
                            viewer.setPosInputOption(pinNameOption);
                            if(pinCIN12_POS == null ) {
                                setSettingForAllInitializers(COMP_PCH, pinNameOption);
                            } else {
                                model.getSelectedInitializer().setOptionByAlias(COMP_PCH, pinNameOption);
                            }
                        }
                    }
                } else if(instanceNumber.equals("2")) {
                    // Instance 2 can only use the shared pin, which keeps the name "C12IN+" and
                    // the option "C12IN+_pin".
                    if(pinCIN12_POS == null) {
                        setCIN12PosPin(pin, pinName);
                        removeAlert(ALERT_ID_NO_CIN_POS);
                        viewer.setPosInputOption(pinNameOption);
                        setSettingForAllInitializers(COMP_PCH, pinNameOption);
                    }
                }
            } else if ((hasC1INPOS)) {
                // "0" is tested first because a name like "C1IN0+" also contains "1"; the other
                // order would put the IN0+ pin into the IN1+ field.
                if (pinName.contains("0")) {
                    // release pinCIN1_POS if no other initializers are using it
                    if(pinCIN1_POS != null && !model.anyInitializerExceptSelectedUsesByAlias(COMP_PCH, "CIN1+_pin")) {
                        PCGManager.getManager().releasePin(pinCIN1_POS);
                        pinCIN1_POS = null;
                    }
                    if(pinCIN0_POS == null) {
                        setCIN0PosPin(pin, pinName);
                        removeAlert(ALERT_ID_NO_CIN_POS);
                        viewer.setPosInputOption(pinNameOption);
                        if (pinCIN1_POS == null) {
                            setSettingForAllInitializers(COMP_PCH, pinNameOption);
                        } else {
                            model.getSelectedInitializer().setOptionByAlias(COMP_PCH, pinNameOption);
                        }
                    }
                } else if (pinName.contains("1")) {
                    // release pinCIN0_POS if no other initializers are using it
                    if (pinCIN0_POS != null && !model.anyInitializerExceptSelectedUsesByAlias(COMP_PCH, "CIN0+_pin")) {
                        PCGManager.getManager().releasePin(pinCIN0_POS);
                        pinCIN0_POS = null;
                    }
                    if(pinCIN1_POS == null) {
                        setCIN1PosPin(pin, pinName);
                        removeAlert(ALERT_ID_NO_CIN_POS);
                        viewer.setPosInputOption(pinNameOption);
                        if (pinCIN0_POS == null) {
                            setSettingForAllInitializers(COMP_PCH, pinNameOption);
                        } else {
                            model.getSelectedInitializer().setOptionByAlias(COMP_PCH, pinNameOption);
                        }
                    }
                }
            } else {
                // Devices with a single positive pin per instance take it only when none is held.
                if(pinCIN_POS == null) {
                    setCINPosPin(pin, pinName);
                    removeAlert(ALERT_ID_NO_CIN_POS);
                    viewer.setPosInputOption(pinNameOption);
                    setSettingForAllInitializers(COMP_PCH, pinNameOption);
                }
            }
        }
        // Comparator Negative input pin
        else if (pin.getFunctionName().contains("-")) {
            // For example "C12IN1-" becomes "CIN1-" through the first replace, and for instance 2
            // "C2IN3-" becomes "CIN3-" through the second, giving the option names stored in the
            // negative setting.
            pinNameOption = pinName.replaceAll("C12", "C");
            pinNameOption = pinNameOption.replaceAll("C" + instanceNumber, "C");

            // release pin if not used anywhere else
            if (pinCIN0_NEG != null && !model.anyInitializerExceptSelectedUsesByAlias(COMP_NCH, "CIN0-")) {
                PCGManager.getManager().releasePin(pinCIN0_NEG);
                pinCIN0_NEG = null;
            }
            if (pinCIN1_NEG != null && !model.anyInitializerExceptSelectedUsesByAlias(COMP_NCH, "CIN1-")) {
                PCGManager.getManager().releasePin(pinCIN1_NEG);
                pinCIN1_NEG = null;
            }
     		if (pinCIN2_NEG != null && !model.anyInitializerExceptSelectedUsesByAlias(COMP_NCH, "CIN2-")) {
                PCGManager.getManager().releasePin(pinCIN2_NEG);
                pinCIN2_NEG = null;
            }
    		if (pinCIN3_NEG != null && !model.anyInitializerExceptSelectedUsesByAlias(COMP_NCH, "CIN3-")) {
                PCGManager.getManager().releasePin(pinCIN3_NEG);
                pinCIN3_NEG = null;
            }
            if (pinCIN4_NEG != null && !model.anyInitializerExceptSelectedUsesByAlias(COMP_NCH, "CIN4-")) {
                PCGManager.getManager().releasePin(pinCIN4_NEG);
                pinCIN4_NEG = null;
            }

            // Each digit is tested in its own block; an option such as "CIN1-" contains just one
            // of them, so only one field takes the pin.
            if (pinNameOption.contains("0")) {
                if(pinCIN0_NEG == null) {
                    setCINNeg0Pin(pin, pinName);
                    removeAlert(ALERT_ID_NO_CIN_NEG);
                    viewer.setNegInputOption(pinNameOption);
                    // As on the positive side, every initializer follows the pin when it is the
                    // only negative pin held; otherwise just the selected initializer changes.
                    if (pinCIN1_NEG == null && pinCIN2_NEG == null && pinCIN3_NEG == null && pinCIN4_NEG == null) {
                        setSettingForAllInitializers(COMP_NCH, pinNameOption);
                    } else {
                        model.getSelectedInitializer().setOptionByAlias(COMP_NCH, pinNameOption);
                    }
                }
            }
    		if (pinNameOption.contains("1")){
    			if(pinCIN1_NEG == null) {
                    setCINNeg1Pin(pin, pinName);
                    removeAlert(ALERT_ID_NO_CIN_NEG);
                    viewer.setNegInputOption(pinNameOption);
                    if (pinCIN0_NEG == null && pinCIN2_NEG == null && pinCIN3_NEG == null && pinCIN4_NEG == null) {
                        setSettingForAllInitializers(COMP_NCH, pinNameOption);
                    } else {
                        model.getSelectedInitializer().setOptionByAlias(COMP_NCH, pinNameOption);
                    }
                }
            }
    		if (pinNameOption.contains("2")){
                if(pinCIN2_NEG== null) {
                    setCINNeg2Pin(pin, pinName);
                    removeAlert(ALERT_ID_NO_CIN_NEG);
                    viewer.setNegInputOption(pinNameOption);
                    if (pinCIN0_NEG == null && pinCIN1_NEG == null && pinCIN3_NEG == null && pinCIN4_NEG == null) {
                        setSettingForAllInitializers(COMP_NCH, pinNameOption);
                    } else {
                        model.getSelectedInitializer().setOptionByAlias(COMP_NCH, pinNameOption);
                    }
                }
            }
    		if (pinNameOption.contains("3")){
                if(pinCIN3_NEG == null) {
                    setCINNeg3Pin(pin, pinName);
                    removeAlert(ALERT_ID_NO_CIN_NEG);
                    viewer.setNegInputOption(pinNameOption);
                    if (pinCIN1_NEG == null && pinCIN2_NEG == null && pinCIN0_NEG == null && pinCIN4_NEG == null) {
                        setSettingForAllInitializers(COMP_NCH, pinNameOption);
                    } else {
                        model.getSelectedInitializer().setOptionByAlias(COMP_NCH, pinNameOption);
                    }
                }
      		}
            if (pinNameOption.contains("4")){
                if(pinCIN4_NEG == null) {
                    setCINNeg4Pin(pin, pinName);
                    removeAlert(ALERT_ID_NO_CIN_NEG);
                    viewer.setNegInputOption(pinNameOption);
                    if (pinCIN1_NEG == null && pinCIN2_NEG == null && pinCIN3_NEG == null && pinCIN0_NEG == null) {
                        setSettingForAllInitializers(COMP_NCH, pinNameOption);
                    } else {
                        model.getSelectedInitializer().setOptionByAlias(COMP_NCH, pinNameOption);
                    }
                }
            }
      	} else if (hasOutPin) {
            // Comparator Output Pin
            pinName = compPrefix + "OUT";
            if (pinCOUT == null && pinName.contains("OUT")) {
                setCOUTPin(pin, pinName);
                // With an output-enable setting, receiving the pin turns output enable on in the
                // viewer and in every initializer, so they all drive it.
                if (hasOutputEnable) {
                    viewer.setOutput(true);
                    setSettingForAllInitializers(COMP_OUTPUT_ENABLE, COMP_OUTPUT_OE);
                }
                removeAlert(ALERT_ID_NO_COUT);
            }
        }
        return null;
    }

    /**
     * Called by the pin manager when one of this module's pins is taken away; it clears the
     * matching field and reports an alert so the user sees the input or output is missing.
     */
    public void pinDeallocated(Pin pin) {
        String pinName = pin.getFunctionName();
        // The output pin is matched by equals against the held field, so a second output pin that
        // was never held falls through to the name tests below.
        if (pin.equals(this.pinCOUT)) {// Comparator Output Pin
            if (hasOutputEnable) {
                viewer.setOutput(false);
                setSettingForAllInitializers(COMP_OUTPUT_ENABLE, COMP_OUTPUT_NOE);
            }
            reportAlert(ALERT_ID_NO_COUT, ALERT_MESSAGE_NO_COUT);
            this.pinCOUT = null;
        } else if (pinName.contains("+")) {   // Comparator Positive input pin
            // Same option naming as in pinAllocated, for example "C1IN+" on instance 1 becomes
            // "CIN+_pin".
            String pinNameOption = pinName.replaceAll("C" + this.instanceNumber + "IN", "CIN") + "_pin";
            if (hasC12INPOS) {
                if (instanceNumber.equals("1")) {
                    if (pinName.contains("12")) {
                        // This branch only clears the field and reports the alert, while the
                        // hasC1INPOS and single-pin branches below also call releasePin.
                        if ((pin.equals(this.pinCIN12_POS)) && !this.model.anyInitializerExceptSelectedUsesByAlias(COMP_PCH, pinNameOption)) {
                                reportAlert(ALERT_ID_NO_CIN_POS, ALERT_MESSAGE_NO_CIN_POS);
                            if (pin.equals(this.pinCIN12_POS)) {
                                this.pinCIN12_POS = null;
                            }
                        }
                    } else {
                        if ((pin.equals(this.pinCIN_POS)) && !this.model.anyInitializerExceptSelectedUsesByAlias(COMP_PCH, pinNameOption)) {
                               reportAlert(ALERT_ID_NO_CIN_POS, ALERT_MESSAGE_NO_CIN_POS);
                            if (pin.equals(this.pinCIN_POS)) {
                                this.pinCIN_POS = null;
                            }
                        }
                    }
                } else if (this.instanceNumber.equals("2")) {
                    // For instance 2 the held shared pin is cleared when no other initializer
                    // names the option, without comparing it to the pin passed in.
                    if (this.pinCIN12_POS != null && !this.model.anyInitializerExceptSelectedUsesByAlias(COMP_PCH, pinNameOption)) {
                        this.pinCIN12_POS = null;
                        reportAlert(ALERT_ID_NO_CIN_POS, ALERT_MESSAGE_NO_CIN_POS);
                    }
                }
            } else if (hasC1INPOS) {
                // The "0" exclusion keeps "C1IN0+" on instance 1 out of this branch, since that
                // name also contains "1".
                if (pinName.contains("1") && !pinName.contains("0")) {
                    if(pinCIN1_POS != null && !model.anyInitializerExceptSelectedUsesByAlias(COMP_PCH, "CIN1+_pin")) {
                        PCGManager.getManager().releasePin(pinCIN1_POS);
                        pinCIN1_POS = null;
                        reportAlert(ALERT_ID_NO_CIN_POS,ALERT_MESSAGE_NO_CIN_POS);
                    }
                } else if (pinName.contains("0")) {
                    if (pinCIN0_POS != null && !model.anyInitializerExceptSelectedUsesByAlias(COMP_PCH, "CIN0+_pin")) {
                        PCGManager.getManager().releasePin(pinCIN0_POS);
                        pinCIN0_POS = null;
                        reportAlert(ALERT_ID_NO_CIN_POS,ALERT_MESSAGE_NO_CIN_POS);
                    }
                }
            } else {
                if (pinCIN_POS != null && !model.anyInitializerExceptSelectedUsesByAlias(COMP_PCH, "CIN+_pin")) {
                    PCGManager.getManager().releasePin(pinCIN_POS);
                    pinCIN_POS = null;
                    reportAlert(ALERT_ID_NO_CIN_POS,ALERT_MESSAGE_NO_CIN_POS);
                }
            }
        } else if (pinName.contains("-")) {   // Comparator Negative input pin
            String pinNameOption = pinName.replaceAll("C12", "C");
            // Here the prefix is removed rather than replaced, so "C2IN3-" on instance 2 becomes
            // "IN3-"; only the digit matters for the tests below.
            pinNameOption = pinNameOption.replaceAll("C" + this.instanceNumber, "");
            if (pinNameOption.contains("0")) {
                if (pinCIN0_NEG != null && !model.anyInitializerExceptSelectedUsesByAlias(COMP_NCH, "CIN0-")) {
                    PCGManager.getManager().releasePin(pinCIN0_NEG);
                    pinCIN0_NEG = null;
                    reportAlert(ALERT_ID_NO_CIN_NEG,ALERT_MESSAGE_NO_CIN_NEG);
                }
            }
            if (pinNameOption.contains("1")) {
                if (pinCIN1_NEG != null && !model.anyInitializerExceptSelectedUsesByAlias(COMP_NCH, "CIN1-")) {
                    PCGManager.getManager().releasePin(pinCIN1_NEG);
                    pinCIN1_NEG = null;
                    reportAlert(ALERT_ID_NO_CIN_NEG,ALERT_MESSAGE_NO_CIN_NEG);
                }
            }
            if (pinNameOption.contains("2")) {
                if (pinCIN2_NEG != null && !model.anyInitializerExceptSelectedUsesByAlias(COMP_NCH, "CIN2-")) {
                    PCGManager.getManager().releasePin(pinCIN2_NEG);
                    pinCIN2_NEG = null;
                    reportAlert(ALERT_ID_NO_CIN_NEG,ALERT_MESSAGE_NO_CIN_NEG);
                }
            }
            if (pinNameOption.contains("3")) {
                if (pinCIN3_NEG != null && !model.anyInitializerExceptSelectedUsesByAlias(COMP_NCH, "CIN3-")) {
                    PCGManager.getManager().releasePin(pinCIN3_NEG);
                    pinCIN3_NEG = null;
                    reportAlert(ALERT_ID_NO_CIN_NEG,ALERT_MESSAGE_NO_CIN_NEG);
                }
            }
            if (pinNameOption.contains("4")) {
                if (pinCIN4_NEG != null && !model.anyInitializerExceptSelectedUsesByAlias(COMP_NCH, "CIN4-")) {
                    PCGManager.getManager().releasePin(pinCIN4_NEG);
                    pinCIN4_NEG = null;
                    reportAlert(ALERT_ID_NO_CIN_NEG,ALERT_MESSAGE_NO_CIN_NEG);
                }
            }
        }

    }

    /**
     * Builds an initializer from the module's registers, switches the comparator on, acquires the
     * pins or modules its default positive and negative options need, and appends it to the model;
     * callers choose which initializer is selected afterwards.
     */
    private void addNewInitializer(String name) {
        Initializer init = new Initializer(name);

        // load the initializer registers with default values
        ModuleData moduleData = super.getModuleData();
        Iterator<Register> registersIterator = moduleData.getRegistersIterator();
        while (registersIterator.hasNext()) {
            Register reg = registersIterator.next();
            RegisterInterface rif = reg.getRegisterInterface();
            // Registers whose alias contains "CMOUT" are not added, and reloadConfiguration
            // applies the same filter so new and reloaded initializers carry the same settings.
            if (!rif.getAlias().contains("CMOUT")) {
                init.add(rif);
            }
        }
        // always enable the peripheral
        init.setOptionByAlias(COMP_ENABLE, "enabled");

        // default positive reference
        String defaultPosRef = init.getOptionByAlias(COMP_PCH).replaceAll("_pin", "");
        // On devices with a reference select this is the only positive-side path, since the C12
        // and C1IN variants below are in the else branches.
        if (hasCVREFBit) {
            // Stays 0 when the reference select is neither DAC nor FVR, and that 0 is what gets
            // stored as the additional setting.
            int option = 0;
            if (defaultPosRef.equals(COMP_PCH_CVREF)) {
                //------------------ Check if CVREF requires DAC module
                if (hasCVREFModule) {
                    if (init.getOptionByAlias(compPrefix + COMP_CVREF).equals(COMP_CVREF_DAC)) {
                        if (!usesModule("CVREF")) {
                            requestModule("CVREF", null, this);
                        }
                        // The stored value is the module data's numeric value for the "DAC"
                        // option, not the option currently chosen.
                        option = moduleData.getSettingByAlias(compPrefix + COMP_CVREF).getOption(COMP_CVREF_DAC).getValue();
                    }
                } else {
                    if (init.getOptionByAlias(compPrefix + COMP_CVREF).equals(COMP_CVREF_DAC)) {
                        if (!usesModule(COMP_CVREF_DAC)) {
                            // When requesting "DAC" returns false, "DAC1" is requested instead,
                            // unless it is already in use.
                            boolean dacFlag = requestModule(COMP_CVREF_DAC, null, this);
                            if (!dacFlag && !usesModule(COMP_CVREF_DAC + "1")) {
                                requestModule(COMP_CVREF_DAC + "1", null, this);
                            }
                        }
                        option = moduleData.getSettingByAlias(compPrefix + COMP_CVREF).getOption(COMP_CVREF_DAC).getValue();

                    }
                }
                //------------------ Check if CVREF requires FVR module
                if (init.getOptionByAlias(compPrefix + COMP_CVREF).equals(COMP_CVREF_FVR)) {
                    if (!usesModule("FVR")) {
                        requestModule("FVR", null, this);
                    }
                    option = moduleData.getSettingByAlias(compPrefix + COMP_CVREF).getOption(COMP_CVREF_FVR).getValue();
                }
                // The reference's option value is kept as an additional setting so it survives
                // saving and reloading.
                init.setAdditionalSetting(COMP_CVREF_SETTING_VALUE, "0x" + Integer.toString(option));


            } else if (defaultPosRef.contains("IN+")) {
                // Takes the instance's own positive pin only if the pin manager says it is free;
                // otherwise the missing-input alert is shown.
                String pinName = "C" + this.instanceNumber + "IN+";
                if (this.pinCIN_POS == null) {
                    if (PCGManager.getManager().isPinAvailable(pinName, moduleBase)) {
                        Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                        setCINPosPin(pin, pinName);
                        removeAlert(ALERT_ID_NO_CIN_POS);
                    } else {
                        reportAlert(ALERT_ID_NO_CIN_POS,ALERT_MESSAGE_NO_CIN_POS);
                    }
                }
            }
        } else if (hasC12INPOS) {
            // On these devices the default ignores the option text: instance 1 takes its own
            // "C1IN+" and instance 2 the shared "C12IN+".
            if (this.instanceNumber.equals("1")) {
                String pinName = "C1IN+";
                if (this.pinCIN_POS == null) {
                    if (PCGManager.getManager().isPinAvailable(pinName, super.moduleBase)) {
                        Pin pin = PCGManager.getManager().requestPin(pinName, super.moduleBase);
                        setCINPosPin(pin, pinName);
                        removeAlert(ALERT_ID_NO_CIN_POS);
                    } else {
                        reportAlert(ALERT_ID_NO_CIN_POS,ALERT_MESSAGE_NO_CIN_POS);
                    }
                }
            }
            else if (this.instanceNumber.equals("2")) {
                String pinName = "C12IN+";
                if (this.pinCIN12_POS == null) {
                    if (PCGManager.getManager().isPinAvailable(pinName, super.moduleBase)) {
                        Pin pin = PCGManager.getManager().requestPin(pinName, super.moduleBase);
                        setCIN12PosPin(pin, pinName);
                        removeAlert(ALERT_ID_NO_CIN_POS);
                    } else {
                        reportAlert(ALERT_ID_NO_CIN_POS,ALERT_MESSAGE_NO_CIN_POS);
                    }
                }
            }
        }
        else if ((this.hasC1INPOS)) {
            // The default option picks the pin, for example a default "CIN1+_pin" leads to
            // requesting "C2IN1+" on instance 2.
            if (defaultPosRef.contains("0")) {
                String pinName = "C" + this.instanceNumber + "IN0+";
                if (this.pinCIN0_POS == null) {
                    if (PCGManager.getManager().isPinAvailable(pinName, super.moduleBase)) {
                    	Pin pin = PCGManager.getManager().requestPin(pinName, super.moduleBase);
                        setCIN0PosPin(pin, pinName);
                        removeAlert(ALERT_ID_NO_CIN_POS);
                    } else {
                        reportAlert(ALERT_ID_NO_CIN_POS,ALERT_MESSAGE_NO_CIN_POS);
                    }
                }
            }
            else if (defaultPosRef.contains("1")) {
                String pinName = "C" + this.instanceNumber + "IN1+";
                if (this.pinCIN1_POS == null) {
                    if (PCGManager.getManager().isPinAvailable(pinName, super.moduleBase)) {
                    	Pin pin = PCGManager.getManager().requestPin(pinName, super.moduleBase);
                        setCIN1PosPin(pin, pinName);
                        removeAlert(ALERT_ID_NO_CIN_POS);
                    } else {
                        reportAlert(ALERT_ID_NO_CIN_POS,ALERT_MESSAGE_NO_CIN_POS);
                    }
                }
            }
        }
        else {
            String pinName = "C" + this.instanceNumber + "IN+";
            if (this.pinCIN_POS == null) {
                if (PCGManager.getManager().isPinAvailable(pinName, super.moduleBase)) {
                    Pin pin = PCGManager.getManager().requestPin(pinName, super.moduleBase);
                    setCINPosPin(pin, pinName);
                    removeAlert(ALERT_ID_NO_CIN_POS);
                } else {
                    reportAlert(ALERT_ID_NO_CIN_POS,ALERT_MESSAGE_NO_CIN_POS);
                }
            }
        }

        //negative reference
        String defaultNegRef = init.getOptionByAlias(COMP_NCH);
        // For example a default "CIN2-" becomes "2" once "CIN" and "-" are removed; the instance's
        // own pin is tried before the shared "C12IN2-", the reverse of the order used in
        // reloadConfiguration and viewerSetting.
        if (defaultNegRef.contains("CIN")) {
            String pinInstance = defaultNegRef.replaceAll("CIN", "").replaceAll("-", "");
            if (pinInstance.equals("0")) {
                if (this.pinCIN0_NEG == null) {
                    if (PCGManager.getManager().isPinAvailable("C" + instanceNumber + "IN0-", super.moduleBase)) {
                        Pin aPin = PCGManager.getManager().requestPin("C" + instanceNumber + "IN0-", super.moduleBase);
                        setCINNeg0Pin(aPin, "C" + instanceNumber + "IN0-");
                        removeAlert(ALERT_ID_NO_CIN_NEG);
                    } else if (PCGManager.getManager().isPinAvailable("C12IN0-", super.moduleBase)) {
                        Pin aPin = PCGManager.getManager().requestPin("C12IN0-", super.moduleBase);
                        setCINNeg0Pin(aPin, "C12IN0-");
                        removeAlert(ALERT_ID_NO_CIN_NEG);
                    } else {
                        reportAlert(ALERT_ID_NO_CIN_NEG,ALERT_MESSAGE_NO_CIN_NEG);
                    }
                }
            } else if (pinInstance.equals("1")) {
                if (this.pinCIN1_NEG == null) {
                    if (PCGManager.getManager().isPinAvailable("C" + instanceNumber + "IN1-", super.moduleBase)) {
                        Pin aPin = PCGManager.getManager().requestPin("C" + instanceNumber + "IN1-", super.moduleBase);
                        setCINNeg1Pin(aPin, "C" + instanceNumber + "IN1-");
                        removeAlert(ALERT_ID_NO_CIN_NEG);
                    } else if (PCGManager.getManager().isPinAvailable("C12IN1-", super.moduleBase)) {
                        Pin aPin = PCGManager.getManager().requestPin("C12IN1-", super.moduleBase);
                        setCINNeg1Pin(aPin, "C12IN1-");
                        removeAlert(ALERT_ID_NO_CIN_NEG);
                    } else {
                        reportAlert(ALERT_ID_NO_CIN_NEG,ALERT_MESSAGE_NO_CIN_NEG);
                    }
                }
            } else if (pinInstance.equals("2")) {
                if (this.pinCIN2_NEG == null) {
                    if (PCGManager.getManager().isPinAvailable("C" + instanceNumber + "IN2-", super.moduleBase)) {
                        Pin aPin = PCGManager.getManager().requestPin("C" + instanceNumber + "IN2-", super.moduleBase);
                        setCINNeg2Pin(aPin, "C" + instanceNumber + "IN2-");
                        removeAlert(ALERT_ID_NO_CIN_NEG);
                    } else if (PCGManager.getManager().isPinAvailable("C12IN2-", super.moduleBase)) {
                        Pin aPin = PCGManager.getManager().requestPin("C12IN2-", super.moduleBase);
                        setCINNeg2Pin(aPin, "C12IN2-");
                        removeAlert(ALERT_ID_NO_CIN_NEG);
                    } else {
                        reportAlert(ALERT_ID_NO_CIN_NEG,ALERT_MESSAGE_NO_CIN_NEG);
                    }
                }
            } else if (pinInstance.equals("3")) {
                if(pinCIN3_NEG == null) {
                    if (PCGManager.getManager().isPinAvailable("C" + instanceNumber + "IN3-", super.moduleBase)) {
                        Pin aPin = PCGManager.getManager().requestPin("C" + instanceNumber + "IN3-", super.moduleBase);
                        setCINNeg3Pin(aPin, "C" + instanceNumber + "IN3-");
                        removeAlert(ALERT_ID_NO_CIN_NEG);
                    } else if (PCGManager.getManager().isPinAvailable("C12IN3-", super.moduleBase)) {
                        Pin aPin = PCGManager.getManager().requestPin("C12IN3-", super.moduleBase);
                        setCINNeg3Pin(aPin, "C12IN3-");
                        removeAlert(ALERT_ID_NO_CIN_NEG);
                    } else {
                        reportAlert(ALERT_ID_NO_CIN_NEG,ALERT_MESSAGE_NO_CIN_NEG);
                    }
                }
            } else if (pinInstance.equals("4")) {
                if (pinCIN4_NEG == null) {
                    if (PCGManager.getManager().isPinAvailable("C" + instanceNumber + "IN4-", super.moduleBase)) {
                        Pin aPin = PCGManager.getManager().requestPin("C" + instanceNumber + "IN4-", super.moduleBase);
                        setCINNeg4Pin(aPin, "C" + instanceNumber + "IN4-");
                        removeAlert(ALERT_ID_NO_CIN_NEG);
                    } else if (PCGManager.getManager().isPinAvailable("C12IN4-", super.moduleBase)) {
                        Pin aPin = PCGManager.getManager().requestPin("C12IN4-", super.moduleBase);
                        setCINNeg4Pin(aPin, "C12IN4-");
                        removeAlert(ALERT_ID_NO_CIN_NEG);
                    } else {
                        reportAlert(ALERT_ID_NO_CIN_NEG,ALERT_MESSAGE_NO_CIN_NEG);
                    }
                }
            }
        }
        // Add new init to model
        this.model.addInitializer(init);
    }

    /**
     * Collects the selected initializer's options and pushes them to the viewer; settings this
     * device lacks are sent as empty strings, and the speed setting as null.
     */
    private void displayCurrentInitializerSettings() {
        int selectedInitializerIndex = this.model.getSelectedInitializerIndex();
        Initializer initializer = this.model.getSelectedInitializer();
        String zlf = "";
        String oe = "";
        String hys = "";
        String sync = "";
        String cintp = "";
        String cintn = "";
        String cvref = "";

        String cspOption = null;
        if (hasCSP) {
            cspOption = initializer.getOptionByAlias(COMP_POWER);
        }
        if (hasCINT) {
            cintp = initializer.getOptionByAlias(COMP_INTP);
            cintn = initializer.getOptionByAlias(COMP_INTN);
        }
        if (hasZLF) {
            zlf = initializer.getOptionByAlias(COMP_CZLF);
        }
        if (hasOutputEnable) {
            oe = initializer.getOptionByAlias(COMP_OUTPUT_ENABLE);
        }
        // The flags from the constructor decide whether the prefixed or plain alias holds the
        // value, matching the alias viewerSetting writes to.
        if (useCHYS) {
            if (hasCxHYS) {
                hys = initializer.getOptionByAlias(compPrefix + COMP_HYSTERESIS);
            } else {
                hys = initializer.getOptionByAlias(COMP_HYSTERESIS);
            }
        }
        if (useCSYNC) {
            if (hasCxSYNC) {
                sync = initializer.getOptionByAlias(compPrefix + COMP_SYNC);
            } else {
                sync = initializer.getOptionByAlias(COMP_SYNC);
            }
        }
        if (hasCVREFBit) {
            cvref = initializer.getOptionByAlias(compPrefix + COMP_CVREF);
        }

        // Arguments are positional, so their order must match the viewer method's parameters.
        this.viewer.displayCurrentInitializerSettings(
                selectedInitializerIndex,
                initializer.getOptionByAlias(COMP_ENABLE),
                oe,
                initializer.getOptionByAlias(COMP_POLARITY),
                cspOption,
                hys,
                sync,
                cintp,
                cintn,
                initializer.getOptionByAlias(COMP_PCH),
                initializer.getOptionByAlias(COMP_NCH),
                zlf,
                cvref);

    }

    /**
     * Null before enableMode and after cleanUp.
     */
    public ModeContainer getViewer() {
        return viewer;
    }

    /**
     * Sets up the model, at least one initializer and the viewer, then claims the output pin; the
     * viewer must exist before displayCurrentInitializerSettings is called.
     */
    public void enableMode() {
        // Checks to see if a model exists; if not creates and sets it to the default
        if (model == null) {
            model = new DefaultModuleModel(instanceNumber);
        }

        // Check to see if there are any initializers; if not creates a default one
        ModuleData data = super.getModuleData();
        // The first enable creates "InitializerDefault", which also requests its default pins and
        // modules.
        if (model.getInitializers().isEmpty()) {
            addNewInitializer("InitializerDefault");
        }
        model.setSelectedInitializer(0);
        // The viewer receives the initializer list and the positive and negative settings, plus
        // every capability flag so it can hide controls this device lacks.
        viewer = new Comparatorv4defaultModeViewer(model.getInitializers(),
                data.getSettingByAlias(COMP_PCH), data.getSettingByAlias(COMP_NCH), model.getUseInterrupt(),
                hasOutputEnable, hasCSP, hasZLF, hasCINT, hasCVREFBit, useCHYS, useCSYNC,hasCVREFModule);
        // Without an output pin the output controls are hidden and any output alert is removed.
        if (!hasOutPin) {
            viewer.hasOutputEnable(false);   // this comparator instance has no output pin
            removeAlert(ALERT_ID_NO_COUT);
        }
        viewer.setUseInterrupt(model.getUseInterrupt());
        displayCurrentInitializerSettings();

        viewer.setName(getModuleName());
        // The listener is added after the initial display, so filling the viewer does not trigger
        // viewerChanged.
        viewer.addViewerListener(this);

        // Allocate pin after model and viewer are setup
        if (!hasOutputEnable && pinCOUT == null && hasOutPin) {
            String pinName = compPrefix + "OUT";
            if (!PCGManager.getManager().isPPSFunction(pinName, moduleBase)) {
                if (PCGManager.getManager().isPinAvailable(pinName, super.moduleBase)) {
                    Pin pin = PCGManager.getManager().requestPin(pinName, super.moduleBase);
                    setCOUTPin(pin, pinName);
                } else {
                    reportAlert(ALERT_ID_NO_COUT, "The Comparator Output Pin is already used.");
                }
            } else {
                reportAlert(ALERT_ID_NO_COUT,ALERT_MESSAGE_NO_COUT);
            }
        } else if (hasOutPin && pinCOUT == null) {
            reportAlert(ALERT_ID_NO_COUT, ALERT_MESSAGE_NO_COUT);
        }
    }

    /**
     * Registers this mode for PCG events, queues it for code generation and asks for focus.
     */
    public void additionalActions() {
        PCGManager manager = PCGManager.getManager();
        manager.addPCGListener(this);
        super.addToGenerateList();
        super.needsFocus();
    }

    /**
     * Interrupts are removed before the model is cleaned, because the model holds the flag that
     * says whether they were added.
     */
    public void cleanUp() {

        if (model != null) {
            if (model.getUseInterrupt()) {
                super.removeAllInterrupts();
            }
            model.cleanUp();
        }

        if (viewer != null) {
            // The listener is removed before the viewer is cleaned and dropped, so no event
            // reaches this mode while the viewer is taken down.
            viewer.removeViewerListener(this);
            viewer.cleanUp();
            viewer = null;
        }

        PCGManager.getManager().removePCGListener(this);
        PCGManager manager = PCGManager.getManager();
        // Positive pins are released according to the device kind, matching the fields each kind
        // uses; every field is set to null, so a second call finds nothing to release.
        if (hasC12INPOS) {
            if (pinCIN_POS != null) {
                manager.releasePin(pinCIN_POS);
                pinCIN_POS = null;
            }
            if (pinCIN12_POS != null) {
                manager.releasePin(pinCIN12_POS);
                pinCIN12_POS = null;
            }
        } else if (hasC1INPOS) {
            if (pinCIN1_POS != null) {
                manager.releasePin(pinCIN1_POS);
                pinCIN1_POS = null;
            }
            if (pinCIN0_POS != null) {
                manager.releasePin(pinCIN0_POS);
                pinCIN0_POS = null;
            }
        } else {
            if (pinCIN_POS != null) {
                manager.releasePin(pinCIN_POS);
                pinCIN_POS = null;
            }
        }
        if (pinCIN0_NEG != null) {
            manager.releasePin(pinCIN0_NEG);
            pinCIN0_NEG = null;
        }
        if (pinCIN1_NEG != null) {
            manager.releasePin(pinCIN1_NEG);
            pinCIN1_NEG = null;
        }
        if (pinCIN2_NEG != null) {
            manager.releasePin(pinCIN2_NEG);
            pinCIN2_NEG = null;
        }
        if (pinCIN3_NEG != null) {
            manager.releasePin(pinCIN3_NEG);
            pinCIN3_NEG = null;
        }
        if (pinCIN4_NEG != null) {
            manager.releasePin(pinCIN4_NEG);
            pinCIN4_NEG = null;
        }
        if (pinCOUT != null) {
            manager.releasePin(pinCOUT);
            pinCOUT = null;
        }
    }

    /**
     * Saves the initializers plus the interrupt flag as "true" or "false" under "CI", which
     * reloadConfiguration reads back with getOtherSettingOption.
     */
    public SaveConfigurationData getSaveConfiguration() {
        SaveConfigurationData retVal = new SaveConfigurationData(this.model.getInitializers());
        retVal.addSetting(COMP_INTERRUPT, Boolean.toString(this.model.getUseInterrupt()));
        return retVal;
    }

    public String getConfigurationDescription() {
        return this.getModeName();
    }

    /**
     * Marks the code as current; the next setting change sees codeGenerated and queues generation
     * again.
     */
    public void codeGenerationSuccessful() {
        super.removeFromGenerateList();
        this.codeGenerated = true;
    }

    public void codeGenerationFailed() {
    }

    @Override
    public ModuleConfigurationModel getDataModel() {
        return this.model;
    }

    @Override
    public String reloadConfiguration(ReloadModuleData data) {

        if (model == null) {
            model = new DefaultModuleModel(instanceNumber);
        }

        Iterator<ReloadModuleData.ReloadedInitializer> initializers = data.getInitializersIterator();
        ModuleData moduleData = super.getModuleData();
        while (initializers.hasNext()) {
            ReloadModuleData.ReloadedInitializer next = initializers.next();
            Initializer init = new Initializer(next.getName());
            init.setComment(next.getComment());

            // Registers are filtered as in addNewInitializer, so reloaded initializers carry the
            // same settings as new ones.
            Iterator<Register> registersIterator = moduleData.getRegistersIterator();
            while (registersIterator.hasNext()) {
                Register reg = registersIterator.next();
                RegisterInterface rif = reg.getRegisterInterface();
                if (!rif.getAlias().contains("CMOUT")) {
                    init.add(rif);
                }
            }
            Iterator<String> settings = next.getSettings();
            while (settings.hasNext()) {
                String settingName = settings.next();
                // Saved settings this initializer does not contain are skipped, for example a
                // setting missing on the current device.
                if (init.containsSetting(settingName)) {
                    String option = next.getOption(settingName);
                    init.setOption(settingName, option);
                }
            }
            // Additional settings are copied without a check, so the stored reference value comes
            // back as it was saved.
            Iterator<String> additionalSettings = next.getAdditionalSettings();
            while (additionalSettings.hasNext()) {
                String settingName = additionalSettings.next();
                init.setAdditionalSetting(settingName, next.getAdditionalSetting(settingName));
            }
            //------ Check if CVREF requires DAC module
            if (hasCVREFBit) {
                String posOption = init.getOptionByAlias(COMP_PCH);

                if (posOption.contains(COMP_PCH_CVREF )) {
                    if (hasCVREFModule) {
                        if (init.getOptionByAlias(compPrefix + COMP_CVREF).equals(COMP_CVREF_DAC )) {
                            if (!usesModule("CVREF")) {
                                requestModule("CVREF", null, this);
                            }
                        }
                    } else {
                        if (init.getOptionByAlias(compPrefix + COMP_CVREF).equals(COMP_CVREF_DAC)) {
                            if (!usesModule(COMP_CVREF_DAC)) {
                                boolean dacFlag = requestModule(COMP_CVREF_DAC, null, this);
                                if (!dacFlag && !usesModule(COMP_CVREF_DAC + "1")) {
                                    requestModule(COMP_CVREF_DAC + "1", null, this);
                                }
                            }
                        }
                    }
                    //------ Check if CVREF requires FVR module
                    if (init.getOptionByAlias(compPrefix + COMP_CVREF).equals(COMP_CVREF_FVR)) {
                        if (!usesModule("FVR")) {
                            requestModule("FVR", null, this);
                        }
                    }
                }
            }
            model.addInitializer(init);
        }

        // ---------- Handles DAC,FVR module allocation
        if((model.anyInitializerUsesByAlias(COMP_PCH, "FVR") || model.anyInitializerUsesByAlias(COMP_PCH, "FVR_pin") || model.anyInitializerUsesByAlias(COMP_PCH, "FVR_Buf1") || model.anyInitializerUsesByAlias(COMP_PCH, "FVR_Buf2")|| model.anyInitializerUsesByAlias(COMP_NCH, "FVR") || model.anyInitializerUsesByAlias(COMP_NCH, "FVR_pin") || model.anyInitializerUsesByAlias(COMP_NCH, "FVR_Buf1") || model.anyInitializerUsesByAlias(COMP_NCH, "FVR_Buf2")) && !usesModule("FVR")) {
            requestModule("FVR", null, this);
        }
        // Each numbered DAC, named as a pin or as the positive DACn_output, is requested at most once,
        // however many initializers reference it.
        if((model.anyInitializerUsesByAlias(COMP_PCH, "DAC1_pin") || model.anyInitializerUsesByAlias(COMP_PCH, COMP_POS_DAC1) || model.anyInitializerUsesByAlias(COMP_NCH, "DAC1_pin")) && !usesModule("DAC1")) {
            requestModule("DAC1", null, this);
        }
        if ((model.anyInitializerUsesByAlias(COMP_PCH, "DAC2_pin") || model.anyInitializerUsesByAlias(COMP_PCH, COMP_POS_DAC2) || model.anyInitializerUsesByAlias(COMP_NCH, "DAC2_pin")) && (!usesModule("DAC2"))) {
            requestModule("DAC2", null, this);
        }
        if ((model.anyInitializerUsesByAlias(COMP_PCH, "DAC3_pin") || model.anyInitializerUsesByAlias(COMP_PCH, COMP_POS_DAC3) || model.anyInitializerUsesByAlias(COMP_NCH, "DAC3_pin")) && !usesModule("DAC3")) {
            requestModule("DAC3", null, this);
        }
        if ((model.anyInitializerUsesByAlias(COMP_PCH, "DAC4_pin") || model.anyInitializerUsesByAlias(COMP_PCH, COMP_POS_DAC4) || model.anyInitializerUsesByAlias(COMP_NCH, "DAC4_pin")) && !usesModule("DAC4")) {
            requestModule("DAC4", null, this);
        }
        // Generic DAC names on either channel request "DAC", falling back to "DAC1" when that
        // request returns false.
        if ((model.anyInitializerUsesByAlias(COMP_PCH, COMP_CVREF_DAC) || model.anyInitializerUsesByAlias(COMP_PCH, COMP_CVREF_DAC + "_pin") || model.anyInitializerUsesByAlias(COMP_NCH, COMP_CVREF_DAC) || model.anyInitializerUsesByAlias(COMP_NCH, COMP_CVREF_DAC + "_pin")) && !usesModule(COMP_CVREF_DAC)) {
            boolean dacFlag = requestModule(COMP_CVREF_DAC, null, this);
            if (dacFlag == false) {
                if(!usesModule(COMP_CVREF_DAC + "1")) {
                    requestModule(COMP_CVREF_DAC + "1", null, this);
                }
            }
        }

        // The output pin is requested when there is no output-enable setting or when any
        // initializer routes the output to the pin.
        if(pinCOUT == null) {
            String ref = compPrefix + "OUT";
            if (!hasOutputEnable || model.anyInitializerUsesByAlias(COMP_OUTPUT_ENABLE, COMP_OUTPUT_OE)) {
                if (PCGManager.getManager().isPinAvailable(ref, super.moduleBase)) {
                    Pin aPin = PCGManager.getManager().requestPin(ref, super.moduleBase);
                    setCOUTPin(aPin, ref);
                    removeAlert(ALERT_ID_NO_COUT);
                } else {
                    reportAlert(ALERT_ID_NO_COUT,ALERT_MESSAGE_NO_COUT);
                }
            }
        }

        // One pin of each kind is held however many initializers name it; the alert is reported if
        // any named kind could not be claimed.
        if (hasC12INPOS) {
            if (instanceNumber.equals("1")) {
                if (pinCIN_POS == null && model.anyInitializerUsesByAlias(COMP_PCH, "CIN+_pin")) {
                    String ref = compPrefix + "IN+";
                    if (PCGManager.getManager().isPinAvailable(ref, super.moduleBase)) {
                        Pin aPin = PCGManager.getManager().requestPin(ref, super.moduleBase);
                        setCINPosPin(aPin, ref);
                        removeAlert(ALERT_ID_NO_CIN_POS);
                    }
                }

                if (pinCIN12_POS == null && model.anyInitializerUsesByAlias(COMP_PCH, "C12IN+_pin")){
                    String ref = "C12IN+";
                    if (PCGManager.getManager().isPinAvailable(ref, super.moduleBase)) {
                        Pin aPin = PCGManager.getManager().requestPin(ref, super.moduleBase);
                        setCIN12PosPin(aPin, ref);
                        removeAlert(ALERT_ID_NO_CIN_POS);
                    }
                }
                if ((model.anyInitializerUsesByAlias(COMP_PCH, "C12IN+_pin") && pinCIN12_POS == null) || (model.anyInitializerUsesByAlias(COMP_PCH, "CIN+_pin") && pinCIN_POS == null)) {
                    reportAlert(ALERT_ID_NO_CIN_POS, ALERT_MESSAGE_NO_CIN_POS);
                }
            }
            else if (instanceNumber.equals("2")) {
                if (pinCIN12_POS == null && model.anyInitializerUsesByAlias(COMP_PCH, "C12IN+_pin")) {
                    String ref = "C12IN+";
                    if (PCGManager.getManager().isPinAvailable(ref, super.moduleBase)) {
                        Pin aPin = PCGManager.getManager().requestPin(ref, super.moduleBase);
                        setCIN12PosPin(aPin, ref);
                        removeAlert(ALERT_ID_NO_CIN_POS);
                    } else {
                        reportAlert(ALERT_ID_NO_CIN_POS, ALERT_MESSAGE_NO_CIN_POS);
                    }
                }
            }
        }
        else if (hasC1INPOS) {
            if (pinCIN1_POS == null && model.anyInitializerUsesByAlias(COMP_PCH, "CIN1+_pin")) {
                String ref = compPrefix + "IN1+";
                if (PCGManager.getManager().isPinAvailable(ref, super.moduleBase)) {
                    Pin aPin = PCGManager.getManager().requestPin(ref, super.moduleBase);
                    setCIN1PosPin(aPin, ref);
                    removeAlert(ALERT_ID_NO_CIN_POS);
                }
            }
            if (pinCIN0_POS == null && model.anyInitializerUsesByAlias(COMP_PCH, "CIN0+_pin")){
                String ref = compPrefix + "IN0+";
                if (PCGManager.getManager().isPinAvailable(ref, super.moduleBase)) {
                    Pin aPin = PCGManager.getManager().requestPin(ref, super.moduleBase);
                    setCIN0PosPin(aPin, ref);
                    removeAlert(ALERT_ID_NO_CIN_POS);
                }
            }
            if ((model.anyInitializerUsesByAlias(COMP_PCH, "CIN1+_pin") && pinCIN1_POS == null) || (model.anyInitializerUsesByAlias(COMP_PCH, "CIN0+_pin") && pinCIN0_POS == null)) {
                reportAlert(ALERT_ID_NO_CIN_POS, ALERT_MESSAGE_NO_CIN_POS);
            }
        }
        else {
            if (pinCIN_POS == null && model.anyInitializerUsesByAlias(COMP_PCH, "CIN+_pin")) {
                String ref = compPrefix + "IN+";
                if (PCGManager.getManager().isPinAvailable(ref, super.moduleBase)) {
                    Pin aPin = PCGManager.getManager().requestPin(ref, super.moduleBase);
                    setCINPosPin(aPin, ref);
                    removeAlert(ALERT_ID_NO_CIN_POS);
                } else {
                    reportAlert(ALERT_ID_NO_CIN_POS, ALERT_MESSAGE_NO_CIN_POS);
                }
            }
        }
        // For negative inputs the shared pin "C12INn-" is tried before the instance's own pin, for
        // example "C12IN0-" before "C1IN0-".
        if (model.anyInitializerUsesByAlias(COMP_NCH, "CIN0-") && pinCIN0_NEG == null) {
            if (PCGManager.getManager().isPinAvailable("C12IN0-", super.moduleBase)) {
                Pin aPin = PCGManager.getManager().requestPin("C12IN0-", super.moduleBase);
                setCINNeg0Pin(aPin, "C12IN0-");
                removeAlert(ALERT_ID_NO_CIN_NEG);
            } else if (PCGManager.getManager().isPinAvailable(compPrefix + "IN0-", super.moduleBase)) {
                Pin aPin = PCGManager.getManager().requestPin(compPrefix + "IN0-", super.moduleBase);
                setCINNeg0Pin(aPin, compPrefix + "IN0-");
                removeAlert(ALERT_ID_NO_CIN_NEG);
            } else {
                reportAlert(ALERT_ID_NO_CIN_NEG, ALERT_MESSAGE_NO_CIN_NEG);
            }
        }
        if (model.anyInitializerUsesByAlias(COMP_NCH, "CIN1-") && pinCIN1_NEG == null) {
            if (PCGManager.getManager().isPinAvailable("C12IN1-", super.moduleBase)) {
                Pin aPin = PCGManager.getManager().requestPin("C12IN1-", super.moduleBase);
                setCINNeg1Pin(aPin, "C12IN1-");
                removeAlert(ALERT_ID_NO_CIN_NEG);
            } else if (PCGManager.getManager().isPinAvailable(compPrefix + "IN1-", super.moduleBase)) {
                Pin aPin = PCGManager.getManager().requestPin(compPrefix + "IN1-", super.moduleBase);
                setCINNeg1Pin(aPin, compPrefix + "IN1-");
                removeAlert(ALERT_ID_NO_CIN_NEG);
            } else {
                reportAlert(ALERT_ID_NO_CIN_NEG, ALERT_MESSAGE_NO_CIN_NEG);
            }
        }
        if (model.anyInitializerUsesByAlias(COMP_NCH, "CIN2-") && pinCIN2_NEG == null){
            if (PCGManager.getManager().isPinAvailable("C12IN2-", super.moduleBase)) {
                Pin aPin = PCGManager.getManager().requestPin("C12IN2-", super.moduleBase);
                setCINNeg2Pin(aPin, "C12IN2-");
                removeAlert(ALERT_ID_NO_CIN_NEG);
            } else if (PCGManager.getManager().isPinAvailable(compPrefix + "IN2-", super.moduleBase)) {
                Pin aPin = PCGManager.getManager().requestPin(compPrefix + "IN2-", super.moduleBase);
                setCINNeg2Pin(aPin, compPrefix + "IN2-");
                removeAlert(ALERT_ID_NO_CIN_NEG);
            } else {
                reportAlert(ALERT_ID_NO_CIN_NEG, ALERT_MESSAGE_NO_CIN_NEG);
            }
        }
        if (model.anyInitializerUsesByAlias(COMP_NCH, "CIN3-") && pinCIN3_NEG == null){
            if (PCGManager.getManager().isPinAvailable("C12IN3-", super.moduleBase)) {
                Pin aPin = PCGManager.getManager().requestPin("C12IN3-", super.moduleBase);
                setCINNeg3Pin(aPin, "C12IN3-");
                removeAlert(ALERT_ID_NO_CIN_NEG);
            } else if (PCGManager.getManager().isPinAvailable(compPrefix + "IN3-", super.moduleBase)) {
                Pin aPin = PCGManager.getManager().requestPin(compPrefix + "IN3-", super.moduleBase);
                setCINNeg3Pin(aPin, compPrefix + "IN3-");
                removeAlert(ALERT_ID_NO_CIN_NEG);
            } else {
                reportAlert(ALERT_ID_NO_CIN_NEG, ALERT_MESSAGE_NO_CIN_NEG);
            }
        }
        if (model.anyInitializerUsesByAlias(COMP_NCH, "CIN4-") && pinCIN4_NEG == null){
            if (PCGManager.getManager().isPinAvailable("C12IN4-", super.moduleBase)) {
                Pin aPin = PCGManager.getManager().requestPin("C12IN4-", super.moduleBase);
                setCINNeg4Pin(aPin, "C12IN4-");
                removeAlert(ALERT_ID_NO_CIN_NEG);
            } else if (PCGManager.getManager().isPinAvailable(compPrefix + "IN4-", super.moduleBase)) {
                Pin aPin = PCGManager.getManager().requestPin(compPrefix + "IN4-", super.moduleBase);
                setCINNeg4Pin(aPin, compPrefix + "IN4-");
                removeAlert(ALERT_ID_NO_CIN_NEG);
            } else {
                reportAlert(ALERT_ID_NO_CIN_NEG, ALERT_MESSAGE_NO_CIN_NEG);
            }
        }
        // interrupt
        String otherSettingOption = data.getOtherSettingOption(COMP_INTERRUPT);
        if (otherSettingOption != null && otherSettingOption.equals("true")) {
            super.addToIntSrcList(COMP_INTERRUPT, COMP_INTERRUPT_DISPLAY, COMP_INTERRUPT_FUNCTION_NAME);
        }

        return null;
    }

    public String getCTemplate() {
        return "/dalvalio/templates/default/template_c.c";
    }

    public String getHTemplate() {
        return "/dalvalio/templates/default/template_h.h";
    }

    public void pcgSettingChanged(PCGEvent evt) {
    }

    /**
     * Routes "action" events to viewerAction and "setting" events to viewerSetting; the
     * "interrupt" setting is handled here and returns early, after updating the interrupt list and
     * asking for focus and generation.
     */
    public void viewerChanged(final ViewerEvent ve) {
        // aka settings events
        String property = ve.getProperty().toString();
        String type = ve.getType();
        if (type.equals("action")) {
            this.viewerAction(ve);
        } else if (type.equals("setting")) {
            if (property.equals("interrupt")) {
                String option = ve.getValue().toString();
                if (option.equals("enabled")) {
                    super.addToIntSrcList(COMP_INTERRUPT, COMP_INTERRUPT_DISPLAY, COMP_INTERRUPT_FUNCTION_NAME);
                } else {
                    super.removeFromIntSrcList(COMP_INTERRUPT);
                }
                super.needsFocus();
                this.requestFocusAndGenerate(true);

                return;
            } else {
                viewerSetting(ve);
            }
        }
        // A selection change alone does not make the generated code stale, so it does not re-queue
        // generation.
        if (codeGenerated && !property.equals("initializerChanged")) {
            this.codeGenerated = false;
            super.addToGenerateList();
        }
    }

    private void viewerAction(final ViewerEvent ve) {
        String property = ve.getProperty().toString();
        // aka actions
        if (property.equals("addInitializer")) {
            // The new name is made unique against the existing list, and the new initializer is
            // appended, selected and shown.
            this.addNewInitializer(Initializer.getInitializerUniqueName("InitializerNew", model.getInitializers()));
            int selectedInitializer = this.model.getInitializers().size() - 1;
            this.model.setSelectedInitializer(selectedInitializer);
            this.displayCurrentInitializerSettings();
        } else if (property.equals("removeInit")) {
            PCGManager manager = PCGManager.getManager();
            Initializer init = this.model.getSelectedInitializer();
            //----- Positive reference
            String pinName = init.getOptionByAlias(COMP_PCH);
            if (hasC12INPOS) {
                if (!model.anyInitializerExceptSelectedUsesByAlias(COMP_PCH, pinName)) {
                    // For example "C12IN+_pin" contains "12" and frees the shared pin, while
                    // "CIN+_pin" frees the instance's own pin.
                    if (pinName.contains("12")) {
                        if (pinCIN12_POS != null) {
                            manager.releasePin(pinCIN12_POS);
                            pinCIN12_POS = null;
                        }
                    } else if (pinName.contains("CIN")) {
                        if (pinCIN_POS != null) {
                            manager.releasePin(pinCIN_POS);
                            pinCIN_POS = null;
                        }
                    }
                }
            } else if (hasC1INPOS) {
                if (!model.anyInitializerExceptSelectedUsesByAlias(COMP_PCH, pinName)) {
                    // "0" selects the IN0+ pin; any other option containing "CIN" frees the IN1+
                    // pin.
                    if (pinName.contains("0")) {
                        if (pinCIN0_POS != null) {
                            manager.releasePin(pinCIN0_POS);
                            pinCIN0_POS = null;
                        }
                    } else if (pinName.contains("CIN")) {
                        if (pinCIN1_POS != null) {
                            manager.releasePin(pinCIN1_POS);
                            pinCIN1_POS = null;
                        }
                    }
                }
            } else {
                if (!model.anyInitializerExceptSelectedUsesByAlias(COMP_PCH, pinName) && pinName.contains("CIN")) {
                    if (pinCIN_POS != null) {
                        manager.releasePin(pinCIN_POS);
                        pinCIN_POS = null;
                    }
                }
            }
            //----- Negative reference
            pinName = init.getOptionByAlias(COMP_NCH);
            if (!model.anyInitializerExceptSelectedUsesByAlias(COMP_NCH, pinName)) {
                // The first matching digit decides which negative pin is freed, for example
                // "CIN3-" frees pinCIN3_NEG.
                if (pinName.contains("IN0")) {
                    if (pinCIN0_NEG != null) {
                        manager.releasePin(pinCIN0_NEG);
                        pinCIN0_NEG = null;
                    }
                } else if (pinName.contains("IN1")) {
                    if (pinCIN1_NEG != null) {
                        manager.releasePin(pinCIN1_NEG);
                        pinCIN1_NEG = null;
                    }
                } else if (pinName.contains("IN2")) {
                    if (pinCIN2_NEG != null) {
                        manager.releasePin(pinCIN2_NEG);
                        pinCIN2_NEG = null;
                    }
                } else if (pinName.contains("IN3")) {
                    if (pinCIN3_NEG != null) {
                        manager.releasePin(pinCIN3_NEG);
                        pinCIN3_NEG = null;
                    }
                } else if (pinName.contains("IN4")) {
                    if (pinCIN4_NEG != null) {
                        manager.releasePin(pinCIN4_NEG);
                        pinCIN4_NEG = null;
                    }
                }
            }
            //----- Output pin
            if (hasOutPin && hasOutputEnable) {
                // COUT is released only when no other initializer routes the output to the pin,
                // and the alert then shows that it is missing. Without COE the output is always
                // on the pin, so it is kept.
                if (!model.anyInitializerExceptSelectedUsesByAlias(COMP_OUTPUT_ENABLE, COMP_OUTPUT_OE)) {
                    if (pinCOUT != null) {
                        manager.releasePin(pinCOUT);
                        pinCOUT = null;
                        reportAlert(ALERT_ID_NO_COUT, ALERT_MESSAGE_NO_COUT);
                    }
                }
            }

            // Counts how other initializers use the internal reference, so a module another
            // initializer still needs is not released.
            if (this.hasCVREFBit) {
                boolean usesCVREF_FVR = false;
                boolean usesCVREF_DAC = false;
                List<Initializer> initializers = this.model.getInitializers();
                for (int i = 0; i < initializers.size(); i++) {
                    if (i == this.model.getSelectedInitializerIndex()) {
                        continue;
                    }
                    Initializer initializer = initializers.get(i);
                    if (initializer.getOptionByAlias(COMP_PCH).equals(COMP_PCH_CVREF )) {
                        if (initializer.getOptionByAlias(compPrefix + COMP_CVREF).equals(COMP_CVREF_FVR)) {
                            usesCVREF_FVR = true;
                        }
                        if (initializer.getOptionByAlias(compPrefix + COMP_CVREF).equals(COMP_CVREF_DAC)) {
                            usesCVREF_DAC = true;
                        }
                    }
                    //------ no need to search further if both are true
                    if (usesCVREF_FVR && usesCVREF_DAC) {
                        break;
                    }
                }

                // FVR is released only when this initializer uses the reference through FVR, no
                // other initializer does, and no initializer on either channel names "FVR_pin".
                if (init.getOptionByAlias(compPrefix + COMP_CVREF).equals(COMP_CVREF_FVR) && init.getOptionByAlias(COMP_PCH).equals(COMP_PCH_CVREF ) && !usesCVREF_FVR && !model.anyInitializerUsesByAlias(COMP_PCH, "FVR_pin") && !model.anyInitializerUsesByAlias(COMP_NCH, "FVR_pin")) {
                    if (usesModule("FVR")) {
                        super.releaseModule("FVR", this);
                    }
                }
                //------ Check if CVREF uses DAC module
                if (init.getOptionByAlias(compPrefix + COMP_CVREF).equals(COMP_CVREF_DAC) && init.getOptionByAlias(COMP_PCH).equals(COMP_PCH_CVREF )  && !usesCVREF_DAC && (!model.anyInitializerUsesByAlias(COMP_PCH, "DAC_pin") && !model.anyInitializerUsesByAlias(COMP_PCH, "DAC1_pin") )&& (!model.anyInitializerUsesByAlias(COMP_NCH, "DAC_pin") && !model.anyInitializerUsesByAlias(COMP_NCH, "DAC1_pin"))) {
                    if (hasCVREFModule && usesModule("CVREF")) {
                        super.releaseModule("CVREF", this);
                    } else {
                        if (usesModule(COMP_CVREF_DAC) || usesModule(COMP_CVREF_DAC + "1")) {
                            boolean dacFlag = super.releaseModule(COMP_CVREF_DAC, this);
                            if (!dacFlag) {
                                super.releaseModule(COMP_CVREF_DAC + "1", this);
                            }
                        }
                    }
                }
            } else {
                // On devices without a reference select, FVR and DAC pin options are checked
                // directly on both channels of the selected initializer.
                if ((init.getOptionByAlias(COMP_PCH).equalsIgnoreCase("FVR_pin") && !model.anyInitializerExceptSelectedUsesByAlias(COMP_PCH, "FVR_pin") && !model.anyInitializerUsesByAlias(COMP_NCH, "FVR_pin"))
                        || (init.getOptionByAlias(COMP_NCH).equalsIgnoreCase("FVR_pin") && !model.anyInitializerExceptSelectedUsesByAlias(COMP_NCH, "FVR_pin") && !model.anyInitializerUsesByAlias(COMP_PCH, "FVR_pin"))) {
                    if (usesModule("FVR")) {
                        super.releaseModule("FVR", this);
                    }
                }

                if ((init.getOptionByAlias(COMP_PCH).equalsIgnoreCase("DAC_pin") && !model.anyInitializerExceptSelectedUsesByAlias(COMP_PCH, "DAC_pin") && !model.anyInitializerUsesByAlias(COMP_NCH, "DAC_pin"))
                        || (init.getOptionByAlias(COMP_NCH).equalsIgnoreCase("DAC_pin") && !model.anyInitializerExceptSelectedUsesByAlias(COMP_NCH, "DAC_pin") && !model.anyInitializerUsesByAlias(COMP_PCH, "DAC_pin"))
                        || (model.getSelectedInitializer().getOptionByAlias(COMP_PCH).equalsIgnoreCase("DAC1_pin") && !model.anyInitializerExceptSelectedUsesByAlias(COMP_PCH, "DAC1_pin") && !model.anyInitializerUsesByAlias(COMP_NCH, "DAC1_pin"))
                        || (model.getSelectedInitializer().getOptionByAlias(COMP_NCH).equalsIgnoreCase("DAC1_pin") && !model.anyInitializerExceptSelectedUsesByAlias(COMP_NCH, "DAC1_pin") && !model.anyInitializerUsesByAlias(COMP_PCH, "DAC1_pin"))
                        || (model.getSelectedInitializer().getOptionByAlias(COMP_PCH).equalsIgnoreCase("DAC2_pin") && !model.anyInitializerExceptSelectedUsesByAlias(COMP_PCH, "DAC2_pin") && !model.anyInitializerUsesByAlias(COMP_NCH, "DAC2_pin"))
                        || (model.getSelectedInitializer().getOptionByAlias(COMP_NCH).equalsIgnoreCase("DAC2_pin") && !model.anyInitializerExceptSelectedUsesByAlias(COMP_NCH, "DAC2_pin") && !model.anyInitializerUsesByAlias(COMP_PCH, "DAC2_pin"))
                        || (model.getSelectedInitializer().getOptionByAlias(COMP_PCH).equalsIgnoreCase("DAC3_pin") && !model.anyInitializerExceptSelectedUsesByAlias(COMP_PCH, "DAC3_pin") && !model.anyInitializerUsesByAlias(COMP_NCH, "DAC3_pin"))
                        || (model.getSelectedInitializer().getOptionByAlias(COMP_NCH).equalsIgnoreCase("DAC3_pin") && !model.anyInitializerExceptSelectedUsesByAlias(COMP_NCH, "DAC3_pin") && !model.anyInitializerUsesByAlias(COMP_PCH, "DAC3_pin"))
                        || (model.getSelectedInitializer().getOptionByAlias(COMP_PCH).equalsIgnoreCase("DAC4_pin") && !model.anyInitializerExceptSelectedUsesByAlias(COMP_PCH, "DAC4_pin") && !model.anyInitializerUsesByAlias(COMP_NCH, "DAC4_pin"))
                        || (model.getSelectedInitializer().getOptionByAlias(COMP_NCH).equalsIgnoreCase("DAC4_pin") && !model.anyInitializerExceptSelectedUsesByAlias(COMP_NCH, "DAC4_pin") && !model.anyInitializerUsesByAlias(COMP_PCH, "DAC4_pin"))) {
                    boolean dacFlag;
                    String posOption = init.getOptionByAlias(COMP_PCH);
                    String negOption = init.getOptionByAlias(COMP_NCH);
                    // The positive option is used when it names a DAC, otherwise the negative one;
                    // for example "DAC3_pin" releases "DAC3", while "DAC_pin" or "DAC1_pin"
                    // release "DAC" or else "DAC1".
                    String option = posOption.contains(COMP_CVREF_DAC) ? posOption : negOption;
                    if (option.contains("DAC_pin") || option.contains("DAC1_pin")) {
                        dacFlag = super.releaseModule(COMP_CVREF_DAC, this);
                        if (!dacFlag)
                            dacFlag = super.releaseModule(COMP_CVREF_DAC + "1", this);
                    } else {
                        String dac = option.replaceAll("_pin", "");
                        super.releaseModule(dac, this);
                    }
                }
            }
            String posOption = this.model.getSelectedInitializer().getOptionByAlias(COMP_PCH);
            String negOption = this.model.getSelectedInitializer().getOptionByAlias(COMP_NCH);
            // A numbered DAC output is released when no other initializer shares either this
            // initializer's positive option or its negative option.
            if (posOption.contains(COMP_POS_DAC1) && (!this.model.anyInitializerExceptSelectedUsesByAlias(COMP_PCH, posOption) && !this.model.anyInitializerExceptSelectedUsesByAlias(COMP_NCH, negOption))) {
                this.releaseModule("DAC1", this);
            }
            if (posOption.contains(COMP_POS_DAC2) && (!this.model.anyInitializerExceptSelectedUsesByAlias(COMP_PCH, posOption) && !this.model.anyInitializerExceptSelectedUsesByAlias(COMP_NCH, negOption))) {
                this.releaseModule("DAC2", this);
            }
            if (posOption.contains(COMP_POS_DAC3) && (!this.model.anyInitializerExceptSelectedUsesByAlias(COMP_PCH, posOption) && !this.model.anyInitializerExceptSelectedUsesByAlias(COMP_NCH, negOption))) {
                this.releaseModule("DAC3", this);
            }
            if (posOption.contains(COMP_POS_DAC4) && (!this.model.anyInitializerExceptSelectedUsesByAlias(COMP_PCH, posOption) && !this.model.anyInitializerExceptSelectedUsesByAlias(COMP_NCH, negOption))) {
                this.releaseModule("DAC4", this);
            }

            // The viewer then shows whatever initializer the model selects after the removal.
            this.model.removeSelectedInitializer();
            this.displayCurrentInitializerSettings();
        } else if (property.equals("initializerChanged")) {
            // The event value is the new index as an Integer.
            int selectedInitializerIndex = (Integer) ve.getValue();
            this.model.setSelectedInitializer(selectedInitializerIndex);
            this.displayCurrentInitializerSettings();
        } else if (property.equals("initializerNameChanged")) {
            this.model.setSelectedInitializerName(ve.getValue().toString());
        } else if (property.equals("initializerComment")) {
            this.model.setSelectedInitializerComment(ve.getValue().toString());
        }
    }

    /**
     * Applies one option change to the selected initializer; the old option is still stored while
     * modules and pins are adjusted, and the new one is written at the end, or inside the
     * reference branch, which returns early.
     */
    private void viewerSetting(final ViewerEvent ve) {
        String property = ve.getProperty().toString();
        String option = ve.getValue().toString();

        // Reference-source change: first frees what the old source needed if no other initializer
        // shares it, then requests the new source and stores its value.
        if (property.equals(COMP_CVREF)) { // this is the comparator voltage source selection
            boolean usesCVREF_DAC = false;
            boolean usesCVREF_FVR = false;
            //------ check if be used by other initializers
            if (hasCVREFBit) {
                List<Initializer> initializers = this.model.getInitializers();
                for (int i = 0; i < initializers.size(); i++) {
                    if (i != this.model.getSelectedInitializerIndex()) {
                        Initializer init = initializers.get(i);
                        // An option counts when either channel contains "ref", for example
                        // "CVref"; the selected initializer is skipped.
                        if (init.getOptionByAlias(COMP_PCH ).contains("ref")|| init.getOptionByAlias(COMP_NCH ).contains("ref")) {
                            //------ Check if CVREF requires FVR Buff1 module
                            if (init.getOptionByAlias(compPrefix + COMP_CVREF).equals(COMP_CVREF_FVR)) {
                                usesCVREF_FVR = true;
                            }
                            //------ Check if CVREF requires DAC module
                            if (init.getOptionByAlias(compPrefix + COMP_CVREF).equals(COMP_CVREF_DAC)) {
                                usesCVREF_DAC = true;
                            }
                        }
                        //------ no need to search further if both are true
                        if (usesCVREF_DAC && usesCVREF_FVR) {
                            break;
                        }
                    }
                }
            }
            //------ Release the FVR if previously have selected but now it is not needed anymore
            if (usesModule("FVR") && hasCVREFBit && model.getSelectedInitializer().getOptionByAlias(compPrefix + COMP_CVREF).equals(COMP_CVREF_FVR)
                    && model.getSelectedInitializer().getOptionByAlias(COMP_PCH).equals(COMP_PCH_CVREF ) && !usesCVREF_FVR && !model.anyInitializerUsesByAlias(COMP_PCH, "FVR_pin")
                    && !model.anyInitializerUsesByAlias(COMP_NCH, "FVR_pin")) {
                super.releaseModule("FVR", this);
            }
            if ((usesModule(COMP_CVREF_DAC) || usesModule(COMP_CVREF_DAC + "1")) && hasCVREFBit && model.getSelectedInitializer().getOptionByAlias(compPrefix + COMP_CVREF).equals(COMP_CVREF_DAC)
                    && model.getSelectedInitializer().getOptionByAlias(COMP_PCH).equals(COMP_PCH_CVREF) && !usesCVREF_DAC
                    && (!model.anyInitializerUsesByAlias(COMP_PCH, "DAC_pin") && !model.anyInitializerUsesByAlias(COMP_PCH, "DAC1_pin"))
                    && (!model.anyInitializerUsesByAlias(COMP_NCH, "DAC_pin") && !model.anyInitializerUsesByAlias(COMP_NCH, "DAC1_pin"))) {
                boolean dacFlag = super.releaseModule(COMP_CVREF_DAC, this);
                if (!dacFlag) {
                    super.releaseModule(COMP_CVREF_DAC + "1", this);
                }
            }
            if (hasCVREFModule && usesModule("CVREF")) {
                if (model.getSelectedInitializer().getOptionByAlias(compPrefix + COMP_CVREF).equals(COMP_CVREF_DAC)
                        && model.getSelectedInitializer().getOptionByAlias(COMP_PCH).equals(COMP_PCH_CVREF) && !usesCVREF_DAC) {
                    super.releaseModule("CVREF", this);
                }
            }
            // ref holds the value stored as the additional setting; FVR options take the FVR value
            // and K20-style devices the DAC value.
            int ref = 0;
            if (option.contains("FVR")) {
                // request FVR module
                ref = this.moduleBase.getModuleData().getSettingByAlias(compPrefix + COMP_CVREF).getOption(COMP_CVREF_FVR).getValue();
                if (!usesModule("FVR")) {
                    requestModule("FVR", null, this);
                }
            } else if (hasCVREFModule) {
                ref = this.moduleBase.getModuleData().getSettingByAlias(compPrefix + COMP_CVREF).getOption(COMP_CVREF_DAC).getValue();
                // request CVREF module
                if (option.contains(COMP_CVREF_DAC) && !usesModule("CVREF")) {
                    requestModule("CVREF", null, this);
                }
            } else if (option.contains(COMP_CVREF_DAC) && !usesModule(COMP_CVREF_DAC)) {
                ref = this.moduleBase.getModuleData().getSettingByAlias(compPrefix + COMP_CVREF).getOption(COMP_CVREF_DAC).getValue();
                requestModule(COMP_CVREF_DAC, null, this);
            }
            this.model.getSelectedInitializer().setAdditionalSetting(COMP_CVREF_SETTING_VALUE, "0x" + Integer.toString(ref));
            // The new source is stored after the releases above, so their checks still saw the old
            // one.
            this.model.updateSelectedInitializerByAlias(compPrefix + COMP_CVREF, option);
            return;
        }
        //------ COUT_enable
        if (property.equals(COMP_OUTPUT_ENABLE)) {
            // Choosing the pin requests the output pin when it is free and not a PPS function; if
            // it is taken, the alert is shown only when no other initializer already routes the
            // output to the pin.
            if (option.equals(COMP_OUTPUT_OE)) {
                if (pinCOUT == null) {
                    String pinName = compPrefix + "OUT";
                    if (PCGManager.getManager().isPinAvailable(pinName, super.moduleBase)) {
                        if (!PCGManager.getManager().isPPSFunction(pinName, super.moduleBase)) {
                            Pin pin = PCGManager.getManager().requestPin(pinName, super.moduleBase);
                            setCOUTPin(pin, pinName);
                            removeAlert(ALERT_ID_NO_COUT);
                        } else {
                            reportAlert(ALERT_ID_NO_COUT,ALERT_MESSAGE_NO_COUT);
                        }
                    } else {
                        if (!this.model.anyInitializerExceptSelectedUsesByAlias(COMP_OUTPUT_ENABLE, COMP_OUTPUT_OE)) {
                            reportAlert(ALERT_ID_NO_COUT,ALERT_MESSAGE_NO_COUT);
                        }
                    }
                }
            } else if (option.equals(COMP_OUTPUT_NOE)) {
                // The pin is released and the alert shown only when no other initializer still
                // routes the output to the pin.
                if (!this.model.anyInitializerExceptSelectedUsesByAlias(COMP_OUTPUT_ENABLE, COMP_OUTPUT_OE)) {
                    if (pinCOUT != null) {
                        PCGManager.getManager().releasePin(pinCOUT);
                        pinCOUT = null;
                    }
                    reportAlert(ALERT_ID_NO_COUT, ALERT_MESSAGE_NO_COUT);
                }
            }
        }
        // The viewer sends the plain alias; on devices with per-instance settings it is rewritten,
        // for example "CHYS" becomes "C1CHYS" on instance 1.
        if (property.equals(COMP_HYSTERESIS) && this.hasCxHYS) {
            property = compPrefix + COMP_HYSTERESIS;
        }
        if (property.equals(COMP_SYNC) && hasCxSYNC) {
            property = compPrefix + COMP_SYNC;
            if (option.equals(COMP_CSYNC_EN)) {
                option = "enabled";
            } else {
                option = "disabled";
            }
        }
        // Positive-channel change in stages: leave the internal reference if it was used, adjust
        // numbered DAC outputs, free the old module or pin, then acquire what the new option
        // needs.
        if (property.equals(COMP_PCH)) {
            String oldValue = this.model.getSelectedInitializer().getOptionByAlias(COMP_PCH);
            // The reference controls are disabled whenever the old option was the internal
            // reference, whatever the new one is.
            if (oldValue.equalsIgnoreCase(COMP_PCH_CVREF) || oldValue.equalsIgnoreCase(compPrefix + "VREF")) {
                viewer.useCVREFEnable(false);
                if (model.getSelectedInitializer().getOptionByAlias(compPrefix + COMP_CVREF).contains("FVR") && this.usesModule("FVR") && !model.anyInitializerExceptSelectedUsesByAlias(compPrefix + COMP_CVREF, COMP_CVREF_FVR) && !model.anyInitializerUsesByAlias(COMP_PCH, COMP_CVREF_FVR) && !model.anyInitializerUsesByAlias(COMP_NCH, COMP_CVREF_FVR)) {
                    // remove FVR module
                    this.releaseModule("FVR", this);
                } else if (model.getSelectedInitializer().getOptionByAlias(compPrefix + COMP_CVREF).contains(COMP_CVREF_DAC) && this.usesModule(COMP_CVREF_DAC) && !model.anyInitializerExceptSelectedUsesByAlias(compPrefix + COMP_CVREF, COMP_CVREF_DAC) && !model.anyInitializerUsesByAlias(COMP_PCH, COMP_CVREF_DAC) && !model.anyInitializerUsesByAlias(COMP_NCH, COMP_CVREF_DAC)) {
                    // remove DAC module
                    this.releaseModule(COMP_CVREF_DAC, this);
                } else if (model.getSelectedInitializer().getOptionByAlias(compPrefix + COMP_CVREF).contains("SCOMP") && !(this.model.anyInitializerUsesByAlias(COMP_PCH, "SCOMP") || this.model.anyInitializerUsesByAlias(COMP_NCH, "SCOMP"))) {
                    // When the negative channel also holds SCOMP, the conflict alert is shown
                    // instead of releasing it.
                    if (scUsedNeg) {
                        reportAlert(ALERT_ID_NO_COUT, ALERT_MESSAGE_SC_USED);
                    } else {
                        this.releaseModule("SCOMP", this);
                        scUsedPos = false;
                        removeAlert(ALERT_ID_NO_COUT);
                    }
                }
            }

            // The test skips the selected initializer, which still holds its previous option until
            // the end. A DAC that only the old option referenced is released here, and one still
            // named by another initializer is kept.
            if (option.contains(COMP_POS_DAC1)) {
                this.requestModule("DAC1", null, this);
            } else if (this.usesModule("DAC1") && !this.model.anyInitializerExceptSelectedUsesByAlias(COMP_PCH, COMP_POS_DAC1)) {
                this.releaseModule("DAC1", this);
            }
            if (option.contains(COMP_POS_DAC2)) {
                this.requestModule("DAC2", null, this);
            } else if (this.usesModule("DAC2") && !this.model.anyInitializerExceptSelectedUsesByAlias(COMP_PCH, COMP_POS_DAC2)) {
                this.releaseModule("DAC2", this);
            }
            if (option.contains(COMP_POS_DAC3)) {
                this.requestModule("DAC3", null, this);
            } else if (this.usesModule("DAC3") && !this.model.anyInitializerExceptSelectedUsesByAlias(COMP_PCH, COMP_POS_DAC3)) {
                this.releaseModule("DAC3", this);
            }
            if (option.contains(COMP_POS_DAC4)) {
                this.requestModule("DAC4", null, this);
            } else if (this.usesModule("DAC4") && !this.model.anyInitializerExceptSelectedUsesByAlias(COMP_PCH, COMP_POS_DAC4)) {
                this.releaseModule("DAC4", this);
            }
            // FVR or a DAC input is kept while another initializer, or the negative input, still
            // names the old option. A DACn_output was released or kept above.
            boolean oldUsedElsewhere = model.anyInitializerExceptSelectedUsesByAlias(COMP_PCH, oldValue) || model.anyInitializerUsesByAlias(COMP_NCH, oldValue);
            if (oldValue.contains("FVR") && !oldUsedElsewhere) {
                super.releaseModule("FVR", this);
            } else if (oldValue.contains(COMP_CVREF_DAC) && !oldValue.contains("_output") && !oldUsedElsewhere) {
                // Every used module whose name contains "DAC" is released, for example both "DAC1"
                // and "DAC2" if both are held.
                for (int i = 0; i < this.moduleBase.getUsedModules().size(); i++) {
                    String mod = this.moduleBase.getUsedModules().get(i).getModuleName();
                    if (mod.contains(COMP_CVREF_DAC)) {
                        super.releaseModule(mod, this);
                    }
                }
            } else if (oldValue.contains("SCOMP")) {
                for (int i = 0; i < this.moduleBase.getUsedModules().size(); i++) {
                    String mod = this.moduleBase.getUsedModules().get(i).getModuleName();
                    if (mod.contains("SCOMP")) {
                        // When the negative channel still uses SCOMP the module is kept and only
                        // the positive flag is cleared.
                        if (scUsedNeg) {
                            removeAlert(ALERT_ID_NO_COUT);
                            scUsedPos = false;
                        } else {
                            super.releaseModule("SCOMP", this);
                            scUsedPos = false;
                            removeAlert(ALERT_ID_NO_COUT);
                        }
                    }
                }
            } else if (oldValue.contains("+")) {
                // +ve
                if (hasC12INPOS) {
                    if (instanceNumber.equals("1")) {
                        if (pinCIN_POS != null && (oldValue.contains("CIN"))) {
                            if (!model.anyInitializerExceptSelectedUsesByAlias(COMP_PCH, "CIN+_pin")) {
                                PCGManager.getManager().releasePin(pinCIN_POS);
                                pinCIN_POS = null;
                            }
                        } else if (pinCIN12_POS != null && (oldValue.contains("12"))) {
                            if (!model.anyInitializerExceptSelectedUsesByAlias(COMP_PCH, "C12IN+_pin")) {
                                PCGManager.getManager().releasePin(pinCIN12_POS);
                                pinCIN12_POS = null;

                            }
                        }
                    } else if (instanceNumber.equals("2")) {
                        if (pinCIN12_POS != null && !model.anyInitializerExceptSelectedUsesByAlias(COMP_PCH, "C12IN+_pin")) {
                            PCGManager.getManager().releasePin(pinCIN12_POS);
                            pinCIN12_POS = null;
                        }
                    }
                } else if (hasC1INPOS) {
                    if (pinCIN1_POS != null && (oldValue.contains("1"))) {
                        if (!model.anyInitializerExceptSelectedUsesByAlias(COMP_PCH, "CIN1+_pin")) {
                            PCGManager.getManager().releasePin(pinCIN1_POS);
                            pinCIN1_POS = null;
                        }
                    } else if (pinCIN0_POS != null && (oldValue.contains("0"))) {
                        if (!model.anyInitializerExceptSelectedUsesByAlias(COMP_PCH, "CIN0+_pin")) {
                            PCGManager.getManager().releasePin(pinCIN0_POS);
                            pinCIN0_POS = null;
                        }
                    }
                } else {
                    if (oldValue.contains("CIN+")) {
                        if (!model.anyInitializerExceptSelectedUsesByAlias(COMP_PCH, "CIN+_pin")) {
                            PCGManager.getManager().releasePin(pinCIN_POS);
                            pinCIN_POS = null;
                        }
                    }
                }
            }
            // new module request
            if (option.equalsIgnoreCase(COMP_PCH_CVREF) || option.equalsIgnoreCase(compPrefix + COMP_CVREF)) {
                viewer.useCVREFEnable(true);
                removeAlert(ALERT_ID_NO_CIN_POS);
                int ref = 0;
                //------ Check if the current initializer uses FVR Buf1
                String refOption = model.getSelectedInitializer().getOptionByAlias(compPrefix + COMP_CVREF);

                if (refOption.contains("FVR")) {
                    ref = this.moduleBase.getModuleData().getSettingByAlias(compPrefix + COMP_CVREF).getOption(COMP_CVREF_FVR).getValue();
                    // request FVR module
                    if (!usesModule("FVR")) {
                        requestModule("FVR", null, this);
                    }
                } else if (hasCVREFModule) {
                    ref = this.moduleBase.getModuleData().getSettingByAlias(compPrefix + COMP_CVREF).getOption(COMP_CVREF_DAC).getValue();
                    // request CVREF module
                    if (refOption.contains(COMP_CVREF_DAC) && !usesModule("CVREF")) {
                        requestModule("CVREF", null, this);
                    }
                } else if (refOption.contains(COMP_CVREF_DAC) && !usesModule(COMP_CVREF_DAC)) {
                    ref = this.moduleBase.getModuleData().getSettingByAlias(compPrefix + COMP_CVREF).getOption(COMP_CVREF_DAC).getValue();
                    requestModule(COMP_CVREF_DAC, null, this);
                } else if (refOption.contains("SCOMP") && !usesModule("SCOMP")) {
                    ref = this.moduleBase.getModuleData().getSettingByAlias(compPrefix + COMP_CVREF).getOption("SCOMP").getValue();
                    // SCOMP already taken by the negative channel leads to the conflict alert
                    // instead of a request.
                    if (scUsedNeg) {
                        reportAlert(ALERT_ID_NO_COUT, ALERT_MESSAGE_SC_USED);
                    } else {
                        requestModule("SCOMP", null, this);
                        scUsedPos = true;
                        removeAlert(ALERT_ID_NO_COUT);
                    }
                }
                this.model.getSelectedInitializer().setAdditionalSetting(COMP_CVREF_SETTING_VALUE, "0x" + Integer.toString(ref));
            } else if (option.contains("FVR")) {
                if (!super.isUsingModule(option)) {
                    // The request drops "_pin", for example "FVR_pin" requests "FVR", while the
                    // in-use test uses the full option text.
                    requestModule(option.replaceAll("_pin", ""), null, this);
                }
                removeAlert(ALERT_ID_NO_CIN_POS);
            } else if (option.contains(COMP_CVREF_DAC)) {
                if (!super.isUsingModule(option)) {
                    // For example "DAC2_pin" requests "DAC2"; when that request returns false the
                    // generic "DAC" is requested instead.
                    boolean dacFlag = requestModule(option.replaceAll("_pin", ""), null, this);
                    if (!dacFlag) {
                        requestModule(COMP_CVREF_DAC, null, this);
                    }
                }
                removeAlert(ALERT_ID_NO_CIN_POS);
            } else if (option.contains("SCOMP")) {
                if (!super.isUsingModule(option)) {
                    // The option itself is requested first; when that fails, the generic "SCOMP"
                    // is requested unless the negative channel already holds it.
                    boolean scFlag = requestModule(option, null, this);
                    if (!scFlag) {
                        if (scUsedNeg) {
                            reportAlert(ALERT_ID_NO_COUT, ALERT_MESSAGE_SC_USED);
                        } else {
                            requestModule("SCOMP", null, this);
                            removeAlert(ALERT_ID_NO_COUT);
                            scUsedPos = true;
                        }
                    }
                }
                removeAlert(ALERT_ID_NO_CIN_POS);
            } else if (option.contains("+")) {
                if (hasC12INPOS) {
                    if (instanceNumber.equals("1")) {
                        // Instance 1 takes the shared pin for options containing "12" and its own
                        // pin for other pin options, each only if not already held.
                        if (option.contains("12") && pinCIN12_POS == null) {
                                String pinName = "C12IN+";
                            if (PCGManager.getManager().isPinAvailable(pinName, super.moduleBase)) {
                                Pin pin = PCGManager.getManager().requestPin(pinName, super.moduleBase);
                                setCIN12PosPin(pin, pinName);
                                removeAlert(ALERT_ID_NO_CIN_POS);
                            } else {
                                reportAlert(ALERT_ID_NO_CIN_POS, ALERT_MESSAGE_NO_CIN_POS);
                            }
                        } else if (option.contains("CIN") && pinCIN_POS == null) {
                            String pinName = "C" + this.instanceNumber + "IN+";
                            if (PCGManager.getManager().isPinAvailable(pinName, super.moduleBase)) {
                                Pin pin = PCGManager.getManager().requestPin(pinName, super.moduleBase);
                                setCINPosPin(pin, pinName);
                                removeAlert(ALERT_ID_NO_CIN_POS);
                            } else {
                                reportAlert(ALERT_ID_NO_CIN_POS, ALERT_MESSAGE_NO_CIN_POS);
                            }
                        }
                    } else if (instanceNumber.equals("2") ) {
                        if (option.contains("12") && pinCIN12_POS == null) {
                            String pinName = "C12IN+";
                            if (PCGManager.getManager().isPinAvailable(pinName, super.moduleBase)) {
                                Pin pin = PCGManager.getManager().requestPin(pinName, super.moduleBase);
                                setCIN12PosPin(pin, pinName);
                                removeAlert(ALERT_ID_NO_CIN_POS);
                            } else {
                                reportAlert(ALERT_ID_NO_CIN_POS, ALERT_MESSAGE_NO_CIN_POS);
                            }
                        }
                    }
                }
                else if (hasC1INPOS) {
                    // "0" is tested before "1", so "CIN0+_pin" maps to the IN0+ pin.
                    if (option.contains("0") && pinCIN0_POS == null) {
                        String pinName = "C" + this.instanceNumber + "IN0+";
                        if (PCGManager.getManager().isPinAvailable(pinName, super.moduleBase)) {
                            Pin pin = PCGManager.getManager().requestPin(pinName, super.moduleBase);
                            setCIN0PosPin(pin, pinName);
                            removeAlert(ALERT_ID_NO_CIN_POS);
                        } else {
                            reportAlert(ALERT_ID_NO_CIN_POS, ALERT_MESSAGE_NO_CIN_POS);
                        }
                    } else if (option.contains("1") && pinCIN1_POS == null) {
                        String pinName = "C" + this.instanceNumber + "IN1+";
                        if (PCGManager.getManager().isPinAvailable(pinName, super.moduleBase)) {
                            Pin pin = PCGManager.getManager().requestPin(pinName, super.moduleBase);
                            setCIN1PosPin(pin, pinName);
                            removeAlert(ALERT_ID_NO_CIN_POS);
                        } else {
                            reportAlert(ALERT_ID_NO_CIN_POS, ALERT_MESSAGE_NO_CIN_POS);
                        }
                    }
                } else {
                    String pinName = "C" + this.instanceNumber + "IN+";
                    if (pinCIN_POS == null) {
                        if (PCGManager.getManager().isPinAvailable(pinName, super.moduleBase)) {
                            Pin pin = PCGManager.getManager().requestPin(pinName, super.moduleBase);
                            setCINPosPin(pin, pinName);
                            removeAlert(ALERT_ID_NO_CIN_POS);
                        } else {
                            reportAlert(ALERT_ID_NO_CIN_POS, ALERT_MESSAGE_NO_CIN_POS);
                        }
                    }
                }
            }
        }
        if (property.equals(COMP_NCH)) {
            // Read before the new option is stored, so the release tests below compare against the
            // option being replaced.
            String oldPinOption = this.model.getSelectedInitializer().getOptionByAlias(COMP_NCH);
            // For example, "FVR_pin" releases the "FVR" module, unless another initializer, or the
            // positive input, still names the old option.
            boolean oldUsedElsewhere = this.model.anyInitializerExceptSelectedUsesByAlias(COMP_NCH, oldPinOption) || this.model.anyInitializerUsesByAlias(COMP_PCH, oldPinOption);
            if (oldPinOption.contains("FVR") && !oldUsedElsewhere) {
                super.releaseModule(oldPinOption.replaceAll("_pin", ""), this);
            } else if (oldPinOption.contains(COMP_CVREF_DAC) && !oldUsedElsewhere) {
                for (int i = 0; i < this.moduleBase.getUsedModules().size(); i++) {
                    String mod = this.moduleBase.getUsedModules().get(i).getModuleName();
                    if (mod.contains(COMP_CVREF_DAC)) {
                        super.releaseModule(mod, this);
                    }
                }
            } else if (oldPinOption.contains("SCOMP")) {
                // When the positive channel still uses SCOMP the module is kept and only the
                // negative flag is cleared.
                for (int i = 0; i < this.moduleBase.getUsedModules().size(); i++) {
                    String mod = this.moduleBase.getUsedModules().get(i).getModuleName();
                    if (mod.contains("SCOMP")) {
                        if (scUsedPos) {
                            removeAlert(ALERT_ID_NO_COUT);
                            scUsedNeg = false;
                        } else {
                            super.releaseModule(mod, this);
                            scUsedNeg = false;
                            removeAlert(ALERT_ID_NO_COUT);
                        }
                    }
                }
            } else if (oldPinOption.contains("-")) {
                // The old negative pin is released only when no other initializer names the same
                // option.
                if (!this.model.anyInitializerExceptSelectedUsesByAlias(COMP_NCH, oldPinOption)) {
                    if (oldPinOption.contains("IN0")) {
                        if (pinCIN0_NEG != null) {
                            PCGManager.getManager().releasePin(pinCIN0_NEG);
                            pinCIN0_NEG = null;
                        }
                    } else if (oldPinOption.contains("IN1")) {
                        if (pinCIN1_NEG != null) {
                            PCGManager.getManager().releasePin(pinCIN1_NEG);
                            pinCIN1_NEG = null;
                        }
                    } else if (oldPinOption.contains("IN2")) {
                        if (pinCIN2_NEG != null) {
                            PCGManager.getManager().releasePin(pinCIN2_NEG);
                            pinCIN2_NEG = null;
                        }
                    } else if (oldPinOption.contains("IN3")) {
                        if (pinCIN3_NEG != null) {
                            PCGManager.getManager().releasePin(pinCIN3_NEG);
                            pinCIN3_NEG = null;
                        }
                    } else if (oldPinOption.contains("IN4")) {
                        if (pinCIN4_NEG != null) {
                            PCGManager.getManager().releasePin(pinCIN4_NEG);
                            pinCIN4_NEG = null;
                        }
                    }
                }
            }

            // The FVR module is named by dropping "_pin", for example "FVR_pin" requests "FVR",
            // and the missing-input alert is cleared only when a request is made.
            if (option.contains("FVR")) {
                if (!super.isUsingModule(option)) {
                    requestModule(option.replaceAll("_pin", ""), null, this);
                    removeAlert(ALERT_ID_NO_CIN_NEG);
                }
            } else if (option.contains(COMP_CVREF_DAC)) //DAC_pin or DAC1_pin
            {
                // For example "DAC2_pin" requests "DAC2", falling back to "DAC" when that request
                // returns false.
                String dac = option.replaceAll("_pin", "");
                if (!super.isUsingModule(dac)) {
                    boolean dacFlag = requestModule(dac, null, this);
                    if (!dacFlag)
                        requestModule(COMP_CVREF_DAC, null, this);
                    removeAlert(ALERT_ID_NO_CIN_NEG);
                }
            } else if (option.contains("SCOMP")) {
                if (!super.isUsingModule(option)) {
                    boolean scFlag = requestModule(option, null, this);
                    if (!scFlag) {
                        if (scUsedPos) {
                            reportAlert(ALERT_ID_NO_COUT, ALERT_MESSAGE_SC_USED);
                        } else {
                            requestModule("SCOMP", null, this);
                            scUsedNeg = true;
                            removeAlert(ALERT_ID_NO_COUT);
                        }
                    }
                    removeAlert(ALERT_ID_NO_CIN_NEG);
                }
            }
            else if (option.contains("-")) {
                // The shared pin "C12INn-" is tried first, then the instance's own, and an alert
                // is shown when neither is free.
                if (pinCIN0_NEG == null && option.contains("IN0")) {
                    if (PCGManager.getManager().isPinAvailable("C12IN0-", super.moduleBase)) {
                        Pin pin = PCGManager.getManager().requestPin("C12IN0-", super.moduleBase);
                        setCINNeg0Pin(pin, "C12IN0-");
                        removeAlert(ALERT_ID_NO_CIN_NEG);
                    } else if (PCGManager.getManager().isPinAvailable(compPrefix + "IN0-", moduleBase)) {
                            Pin pin = PCGManager.getManager().requestPin(compPrefix + "IN0-", moduleBase);
                            setCINNeg0Pin(pin, compPrefix + "IN0-");
                            removeAlert(ALERT_ID_NO_CIN_NEG);
                    } else {
                        reportAlert(ALERT_ID_NO_CIN_NEG, "The CIN0- negative reference pin is already used. Please select another pin below, or using the Pin Manager.");
                    }
                } else if (pinCIN1_NEG == null && option.contains("IN1")) {
                    if (PCGManager.getManager().isPinAvailable("C12IN1-", super.moduleBase)) {
                        Pin pin = PCGManager.getManager().requestPin("C12IN1-", super.moduleBase);
                        setCINNeg1Pin(pin, "C12IN1-");
                        removeAlert(ALERT_ID_NO_CIN_NEG);
                    } else if (PCGManager.getManager().isPinAvailable(compPrefix + "IN1-", moduleBase)) {
                        Pin pin = PCGManager.getManager().requestPin(compPrefix + "IN1-", moduleBase);
                        setCINNeg1Pin(pin, compPrefix + "IN1-");
                        removeAlert(ALERT_ID_NO_CIN_NEG);
                    } else {
                        reportAlert(ALERT_ID_NO_CIN_NEG, ALERT_MESSAGE_NO_CIN_NEG);
                    }
                } else if (pinCIN2_NEG == null && option.contains("IN2")) {
                    if (PCGManager.getManager().isPinAvailable("C12IN2-", super.moduleBase)) {
                        Pin pin = PCGManager.getManager().requestPin("C12IN2-", super.moduleBase);
                        setCINNeg2Pin(pin, "C12IN2-");
                        removeAlert(ALERT_ID_NO_CIN_NEG);
                    } else if (PCGManager.getManager().isPinAvailable(compPrefix + "IN2-", moduleBase)) {
                        Pin pin = PCGManager.getManager().requestPin(compPrefix + "IN2-", moduleBase);
                        setCINNeg2Pin(pin, compPrefix + "IN2-");
                        removeAlert(ALERT_ID_NO_CIN_NEG);
                    } else {
                        reportAlert(ALERT_ID_NO_CIN_NEG, ALERT_MESSAGE_NO_CIN_NEG);
                    }
                } else if (pinCIN3_NEG == null && option.contains("IN3")) {
                    if (PCGManager.getManager().isPinAvailable("C12IN3-", super.moduleBase)) {
                        Pin pin = PCGManager.getManager().requestPin("C12IN3-", super.moduleBase);
                        setCINNeg3Pin(pin, "C12IN3-");
                        removeAlert(ALERT_ID_NO_CIN_NEG);
                    } else if (PCGManager.getManager().isPinAvailable(compPrefix + "IN3-", moduleBase)) {
                        Pin pin = PCGManager.getManager().requestPin(compPrefix + "IN3-", moduleBase);
                        setCINNeg3Pin(pin, compPrefix + "IN3-");
                        removeAlert(ALERT_ID_NO_CIN_NEG);
                    } else {
                        reportAlert(ALERT_ID_NO_CIN_NEG, ALERT_MESSAGE_NO_CIN_NEG);
                    }
                } else if (pinCIN4_NEG == null && option.contains("IN4")) {
                    if (PCGManager.getManager().isPinAvailable("C12IN4-", super.moduleBase)) {
                        Pin pin = PCGManager.getManager().requestPin("C12IN4-", super.moduleBase);
                        setCINNeg4Pin(pin, "C12IN4-");
                        removeAlert(ALERT_ID_NO_CIN_NEG);
                    } else if (PCGManager.getManager().isPinAvailable(compPrefix + "IN4-", moduleBase)) {
                        Pin pin = PCGManager.getManager().requestPin(compPrefix + "IN4-", moduleBase);
                        setCINNeg4Pin(pin, compPrefix + "IN4-");
                        removeAlert(ALERT_ID_NO_CIN_NEG);
                    } else {
                        reportAlert(ALERT_ID_NO_CIN_NEG, ALERT_MESSAGE_NO_CIN_NEG);
                    }
                }
            }
        } else if (property.equals("interrupt")) {
            boolean val = (Boolean) ve.getValue();
            if (val) {
                super.addToIntSrcList(COMP_INTERRUPT, COMP_INTERRUPT_DISPLAY, COMP_INTERRUPT_FUNCTION_NAME);
            } else {
                super.removeFromIntSrcList(COMP_INTERRUPT);
            }
            if (this.codeGenerated) {
                this.codeGenerated = false;
                super.addToGenerateList();
                super.needsFocus();
            }
            return;
        }
        // Every setting that did not return early ends up stored under its (possibly rewritten)
        // alias with its (possibly mapped) option.
        this.model.updateSelectedInitializerByAlias(property, option);
    }

    /**
     * Reads the static flag shared by all objects of this class.
     */
    public boolean getUseInterrupt() {
        return useInterrupt;
    }

    public void setUseInterrupt(boolean use) {
        useInterrupt = use;
    }

    public void moduleChanged(ModuleEvent me) {
    }

    /**
     * Always asks for focus; generation is re-queued only when asked for and code was already
     * generated.
     */
    private void requestFocusAndGenerate(boolean generate) {
        super.needsFocus();
        if (generate && this.codeGenerated) {
            this.codeGenerated = false;
            super.addToGenerateList();
        }
    }

    /**
     * Configures the output as a digital output that starts low with the weak pull-up off, named
     * for example "C1OUT".
     */
    private void setCOUTPin(Pin pin, String pinName) {
        this.pinCOUT = pin;
        this.pinCOUT.setCustomName(pinName);
        this.pinCOUT.setDirection(Pin.OUTPUT);
        this.pinCOUT.setDigital(true);
        this.pinCOUT.setStartingValue(false);
        this.pinCOUT.enableWpu(false);
    }

    /**
     * Each input setter stores the pin and configures it as an analog input that starts low with
     * the weak pull-up off, under the given name such as "C2IN+".
     */
    private void setCINPosPin(Pin pin, String pinName) {
        this.pinCIN_POS = pin;
        this.pinCIN_POS.setCustomName(pinName);
        this.pinCIN_POS.setDirection(Pin.INPUT);
        this.pinCIN_POS.setDigital(false);
        this.pinCIN_POS.setStartingValue(false);
        this.pinCIN_POS.enableWpu(false);
    }
    private void setCIN0PosPin(Pin pin, String pinName) {
        this.pinCIN0_POS = pin;
        this.pinCIN0_POS.setCustomName(pinName);
        this.pinCIN0_POS.setDirection(Pin.INPUT);
        this.pinCIN0_POS.setDigital(false);
        this.pinCIN0_POS.setStartingValue(false);
        this.pinCIN0_POS.enableWpu(false);
    }
    private void setCIN1PosPin(Pin pin, String pinName) {
        this.pinCIN1_POS = pin;
        this.pinCIN1_POS.setCustomName(pinName);
        this.pinCIN1_POS.setDirection(Pin.INPUT);
        this.pinCIN1_POS.setDigital(false);
        this.pinCIN1_POS.setStartingValue(false);
        this.pinCIN1_POS.enableWpu(false);
    }
    private void setCIN12PosPin(Pin pin, String pinName) {
        this.pinCIN12_POS = pin;
        this.pinCIN12_POS.setCustomName(pinName);
        this.pinCIN12_POS.setDirection(Pin.INPUT);
        this.pinCIN12_POS.setDigital(false);
        this.pinCIN12_POS.setStartingValue(false);
        this.pinCIN12_POS.enableWpu(false);
    }

    private void setCINNeg0Pin(Pin pin, String pinName) {
        this.pinCIN0_NEG = pin;
        this.pinCIN0_NEG.setCustomName(pinName);
        this.pinCIN0_NEG.setDirection(Pin.INPUT);
        this.pinCIN0_NEG.setDigital(false);
        this.pinCIN0_NEG.setStartingValue(false);
        this.pinCIN0_NEG.enableWpu(false);
    }

    private void setCINNeg1Pin(Pin pin, String pinName) {
        this.pinCIN1_NEG = pin;
        this.pinCIN1_NEG.setCustomName(pinName);
        this.pinCIN1_NEG.setDirection(Pin.INPUT);
        this.pinCIN1_NEG.setDigital(false);
        this.pinCIN1_NEG.setStartingValue(false);
        this.pinCIN1_NEG.enableWpu(false);
    }

    private void setCINNeg2Pin(Pin pin, String pinName) {
        this.pinCIN2_NEG = pin;
        this.pinCIN2_NEG.setCustomName(pinName);
        this.pinCIN2_NEG.setDirection(Pin.INPUT);
        this.pinCIN2_NEG.setDigital(false);
        this.pinCIN2_NEG.setStartingValue(false);
        this.pinCIN2_NEG.enableWpu(false);
    }

    private void setCINNeg3Pin(Pin pin, String pinName) {
        this.pinCIN3_NEG = pin;
        this.pinCIN3_NEG.setCustomName(pinName);
        this.pinCIN3_NEG.setDirection(Pin.INPUT);
        this.pinCIN3_NEG.setDigital(false);
        this.pinCIN3_NEG.setStartingValue(false);
        this.pinCIN3_NEG.enableWpu(false);
    }

    private void setCINNeg4Pin(Pin pin, String pinName) {
        this.pinCIN4_NEG = pin;
        this.pinCIN4_NEG.setCustomName(pinName);
        this.pinCIN4_NEG.setDirection(Pin.INPUT);
        this.pinCIN4_NEG.setDigital(false);
        this.pinCIN4_NEG.setStartingValue(false);
        this.pinCIN4_NEG.enableWpu(false);
    }

    /**
     * Sets one option on every initializer; for the positive channel, initializers whose option,
     * with "_pin" dropped, contains FVR, DAC, CVref or Vss are left alone, so only pin-based
     * initializers follow a new pin.
     */
    private void setSettingForAllInitializers(String setting, String option) {
        Iterator<Initializer> initList = model.getInitializers().iterator();

        while (initList.hasNext()) {
            Initializer init = initList.next();

            if (setting.equals(COMP_PCH)) {
                String initOption = init.getOptionByAlias(COMP_PCH).replaceAll("_pin", "");
                // For example an initializer on "DAC1_output" contains "DAC" and is skipped, while
                // one on "CIN0+_pin" becomes "CIN0+" and is updated.
                if (!initOption.contains("FVR") && !initOption.contains(COMP_CVREF_DAC) && !initOption.contains(COMP_PCH_CVREF) && !initOption.contains("Vss")) {
                    init.setOptionByAlias(setting, option);
                }
            } else {
                init.setOptionByAlias(setting, option);
            }
        }
    }
}
