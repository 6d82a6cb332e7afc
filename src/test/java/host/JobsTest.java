/*
 * Checks each numbered job end to end: a test opens a device stub, presses the panel's widgets or
 * sends host commands such as pin, unpin, generate, save and quit, then asserts on initializer
 * options, held pins, modules in use, alerts, interrupts and the generate list. Most tests open a
 * second device partway through, and from then on every helper reads that new host. Options are
 * read by the device-independent alias while saved files use the device's own register field
 * names.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.modules.pcg.core.elements.Pin;

import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job of ../shared/JOBS.md, through the example host, the mode and its panel. */
class JobsTest extends HostTestBase {
    /**
     * A fresh directory per test, the target of the generate and save commands.
     */
    @TempDir
    Path dir;

    @Test
    void job1OpenTakesTheDefaultsAndShowsWhatTheDeviceHas() throws Exception {
        open("PIC16F887", "CMP1");
        assertEquals(List.of("InitializerDefault"), names());
        assertEquals("enabled", option(0, "CON"));
        assertFalse(init(0).getSettings().contains("MC1OUT"));
        // On this device the output pin C1OUT is held from the start, unlike on PIC16F1769 below.
        assertEquals(Set.of("C1IN+", "C12IN0-", "C1OUT"), held());
        assertFalse(heldPin("C1IN+").isDigital());
        assertEquals(Pin.INPUT, heldPin("C12IN0-").getDirection());
        assertTrue(heldPin("C1OUT").isDigital());
        assertEquals(Pin.OUTPUT, heldPin("C1OUT").getDirection());
        assertTrue(alerts().isEmpty());
        assertTrue(onGenerateList());
        assertTrue(visible("compHysteresis"));
        // Widgets for features the opened device lacks are expected to be hidden; the second
        // argument names the failing widget in the message.
        for (String hidden : List.of("pinOutput", "compZLF", "syncMode", "lowPowerEnable", "compPosGoingEdge", "cvrefFVR")) {
            assertFalse(visible(hidden), hidden);
        }

        open("PIC16F1769", "CMP1");
        assertEquals(Set.of("C1IN0+", "C1IN0-"), held());
        // On this device C1OUT is not among the held pins and alert 0 is expected right after
        // opening.
        assertTrue(alerts().containsKey(0));
        for (String shown : List.of("pinOutput", "compZLF", "syncMode", "lowPowerEnable", "compPosGoingEdge")) {
            assertTrue(visible(shown), shown);
        }
    }

    @Test
    void job2PlainSettingsAreStoredUnderTheDeviceAlias() throws Exception {
        open("PIC16F1769", "CMP1");
        // Generating takes the module off the generate list, so the next edit is expected to put
        // it back.
        host.command("generate " + dir);
        assertFalse(onGenerateList());
        // compEnable starts ticked, since CON defaults to enabled, so one click disables it.
        click("compEnable");
        assertEquals("disabled", option(0, "CON"));
        assertTrue(onGenerateList());
        click("compPolarityInverted");
        click("lowPowerEnable");
        click("compHysteresis");
        click("syncMode");
        click("compZLF");
        click("compPosGoingEdge");
        click("compNegGoingEdge");
        // Each click flips one setting away from its default and the values are compared in the
        // order the aliases are listed.
        assertEquals(List.of("inverted", "lo_speed", "update", "synchronous", "filtered", "intFlag_pos", "intFlag_neg"),
                List.of(option(0, "CPOL"), option(0, "CSP"), option(0, "CHYS"), option(0, "CSYNC"), option(0, "CZLF"),
                        option(0, "CINTP"), option(0, "CINTN")));

        open("PIC16F887", "CMP2");
        click("syncMode");
        // On PIC16F887 CMP2 the same box stores "enabled" under the alias C2CSYNC, not
        // "synchronous" under CSYNC.
        assertEquals("enabled", option(0, "C2CSYNC"));
    }

    @Test
    void job3PinOutputHoldsCxOutWhileAnInitializerRoutesToIt() throws Exception {
        open("PIC16F1827", "CMP1");
        assertFalse(held().contains("C1OUT"));
        click("pinOutput");
        assertTrue(held().contains("C1OUT"));
        assertEquals("COUT_pin", option(0, "COE"));
        assertFalse(alerts().containsKey(0));
        // Add selects the new initializer, so the next two clicks tick and untick the output only
        // for it; C1OUT stays held because initializer 0 still routes to it.
        click("addButton");
        click("pinOutput");
        click("pinOutput");
        assertTrue(held().contains("C1OUT"));
        selectInitializer(0);
        // Unticking on the last initializer that routes to C1OUT releases the pin and raises alert
        // 0.
        click("pinOutput");
        assertFalse(held().contains("C1OUT"));
        assertTrue(alerts().containsKey(0));

        open("PIC16F1769", "CMP1");
        click("pinOutput");
        assertFalse(held().contains("C1OUT"));
        assertTrue(alerts().containsKey(0));
    }

    @Test
    void job4PositiveInputMovesPinsAndModules() throws Exception {
        open("PIC16F1769", "CMP1");
        // A DAC output as positive input requests that DAC and gives back the C1IN0+ pin.
        choose("compPositiveInputBox", "DAC1_output");
        assertEquals(Set.of("DAC1"), used());
        assertFalse(held().contains("C1IN0+"));
        // Switching to another DAC releases the first, so used holds only DAC2.
        choose("compPositiveInputBox", "DAC2_output");
        assertEquals(Set.of("DAC2"), used());
        choose("compPositiveInputBox", "FVR_pin");
        assertEquals(Set.of("FVR"), used());
        choose("compPositiveInputBox", "CIN1+_pin");
        assertEquals(Set.of(), used());
        assertTrue(held().contains("C1IN1+"));
        // The label is expected to name PRG1 between dollar signs while the option is still stored
        // as chosen.
        choose("compPositiveInputBox", "PRG1_output");
        assertEquals("User needs to initialize:$PRG1$", this.<JLabel>widget("usingModuleLabel").getText());
        assertEquals("PRG1_output", option(0, "CPCH"));

        open("PIC16F887", "CMP1");
        choose("compPositiveInputBox", "CVref");
        assertTrue(visible("cvrefFVR"));
        assertFalse(held().contains("C1IN+"));
        assertEquals(Set.of("FVR"), used());
        // The value stored for CVref with its default source; job 6 shows it becomes 0x0 with the
        // DAC source.
        assertEquals("0x1", init(0).getAdditionalSettings().get("cvrefsettingvalue"));
        host.command("unpin RA4");
        click("addButton");
        choose("compPositiveInputBox", "CVref");
        choose("compPositiveInputBox", "CIN+_pin");
        // With RA4 released earlier, switching the new initializer back to CIN+_pin is expected to
        // leave alert 0.
        assertTrue(alerts().containsKey(0));

        open("PIC16F1827", "CMP2");
        choose("compPositiveInputBox", "FVR_pin");
        // Moving CMP2 off its shared positive pin frees C12IN+.
        assertFalse(held().contains("C12IN+"));

        open("PIC16F1769", "CMP1");
        choose("compPositiveInputBox", "DAC1_output");
        click("addButton");
        choose("compPositiveInputBox", "DAC2_output");
        choose("compPositiveInputBox", "FVR_pin");
        // DAC1 stays used because initializer 0 still selects DAC1_output even after initializer 1
        // has moved through DAC2 to FVR.
        assertTrue(used().contains("DAC1"));
        click("addButton");
        choose("compPositiveInputBox", "FVR_pin");
        choose("compPositiveInputBox", "CIN1+_pin");
        // FVR stays used because initializer 1 still selects FVR_pin.
        assertTrue(used().contains("FVR"));
    }

    @Test
    void job5NegativeInputTriesTheSharedPinThenAlertsWithItsText() throws Exception {
        open("PIC16F887", "CMP1");
        choose("compNegativeInputBox", "CIN1-");
        // The negative pin is swapped: C12IN0- is given back and C12IN1- held, while the other two
        // pins stay.
        assertEquals(Set.of("C1IN+", "C12IN1-", "C1OUT"), held());
        assertEquals("CIN1-", option(0, "CNCH"));
        // RA0 now serves AN0, so requesting CIN0- next fails and alert 2 carries the conflict
        // text, yet C12IN1- is still released.
        host.command("pin AN0 RA0");
        choose("compNegativeInputBox", "CIN0-");
        assertTrue(alerts().get(2).startsWith("The CIN0- negative reference pin is already used."));
        assertFalse(held().contains("C12IN1-"));

        open("PIC16F1769", "CMP1");
        choose("compNegativeInputBox", "CIN2-");
        assertEquals(Set.of("C1IN0+", "C1IN2-"), held());
        choose("compNegativeInputBox", "FVR_pin");
        click("addButton");
        choose("compNegativeInputBox", "FVR_pin");
        choose("compNegativeInputBox", "CIN1-");
        assertTrue(used().contains("FVR"));

        openTestDevice();
        choose("compPositiveInputBox", "SCOMP_pin");
        choose("compNegativeInputBox", "SCOMP_pin");
        // Both inputs asking for the SCOMP pin raise alert 0 with this text.
        assertEquals("The SC pin is used in other context.", alerts().get(0));
        choose("compNegativeInputBox", "CIN0-");
        // SCOMP stays used after the negative input leaves it, because the positive input still
        // selects SCOMP_pin.
        assertTrue(used().contains("SCOMP"));
    }

    @Test
    void job6CvrefSourceUsesFvrOrDac() throws Exception {
        open("PIC16F887", "CMP1");
        choose("compPositiveInputBox", "CVref");
        click("cvrefDAC");
        // The DAC source swaps FVR for DAC in used and sets C1RSEL and cvrefsettingvalue; clicking
        // FVR reverses all three.
        assertEquals(Set.of("DAC"), used());
        assertEquals("DAC", option(0, "C1RSEL"));
        assertEquals("0x0", init(0).getAdditionalSettings().get("cvrefsettingvalue"));
        click("cvrefFVR");
        assertEquals(Set.of("FVR"), used());
        assertEquals("FVR Buf1", option(0, "C1RSEL"));
        assertEquals("0x1", init(0).getAdditionalSettings().get("cvrefsettingvalue"));

        openTestDevice();
        choose("compPositiveInputBox", "DAC_pin");
        click("addButton");
        choose("compPositiveInputBox", "CVref");
        click("cvrefDAC");
        click("cvrefFVR");
        // DAC stays used after initializer 1 switches its CVREF source to FVR, because initializer
        // 0 selects DAC_pin.
        assertTrue(used().contains("DAC"));
    }

    @Test
    void job7InterruptSourceFollowsTheBox() throws Exception {
        open("PIC16F1827", "CMP1");
        click("interruptEnable");
        // The entry text comes from addToIntSrcList as display name, arrow, module name,
        // underscore and function: "Comparator Interrupt" + " -> " + "CMP1" + "_" + "ISR".
        assertEquals("Comparator Interrupt -> CMP1_ISR", host.manager.getInterrupts("CMP1").get("CI"));
        host.command("generate " + dir);
        click("interruptEnable");
        assertTrue(host.manager.getInterrupts("CMP1").isEmpty());
        // Unticking the interrupt after a generate removes the CI entry and puts the module back
        // on the generate list.
        assertTrue(onGenerateList());
    }

    @Test
    void job8PinManagerAssignmentIsTakenByTheInitializers() throws Exception {
        open("PIC16F1769", "CMP1");
        click("addButton");
        host.command("pin C1OUT RC4");
        assertEquals("RC4", heldPin("C1OUT").getPinName());
        // An assignment made in the pin manager is taken by both initializers, ticks the output
        // box and clears alert 0.
        assertEquals(List.of("COUT_pin", "COUT_pin"), List.of(option(0, "COE"), option(1, "COE")));
        assertTrue(ticked("pinOutput"));
        assertFalse(alerts().containsKey(0));

        open("PIC16F887", "CMP1");
        host.command("pin C12IN2- RB3");
        assertEquals("CIN2-", option(0, "CNCH"));
        // The pin manager's choice of C12IN2- is shown in the negative box and stored, replacing
        // C12IN0- among the held pins.
        assertEquals("CIN2-", this.<JComboBox<?>>widget("compNegativeInputBox").getSelectedItem());
        assertEquals(Set.of("C1IN+", "C12IN2-", "C1OUT"), held());
    }

    @Test
    void job9PinManagerReleaseRaisesTheAlerts() throws Exception {
        open("PIC16F1769", "CMP1");
        host.command("pin C1OUT RC4");
        host.command("unpin RC4");
        // Releasing the output pin in the pin manager sets the output back to internal, unticks
        // the box and raises alert 0.
        assertEquals("COUT_internal", option(0, "COE"));
        assertFalse(ticked("pinOutput"));
        assertTrue(alerts().containsKey(0));

        open("PIC16F887", "CMP1");
        host.command("unpin RA0");
        assertFalse(held().contains("C12IN0-"));
        // RA0 carries C12IN0-, so releasing it drops that pin and raises alert 2.
        assertTrue(alerts().containsKey(2));
    }

    @Test
    void job10AddCreatesAUniqueSelectedInitializerWithItsDefaults() throws Exception {
        open("PIC16F1769", "CMP1");
        choose("compPositiveInputBox", "FVR_pin");
        click("compPolarityInverted");
        click("addButton");
        click("addButton");
        // New names are made unique by a number suffix, and the last one added is selected.
        assertEquals(List.of("InitializerDefault", "InitializerNew", "InitializerNew1"), names());
        assertEquals("InitializerNew1", this.<JComboBox<?>>widget("initializerBox").getSelectedItem());
        // The new initializer shows defaults, while the FVR choice of initializer 0 keeps FVR in
        // use and the default positive pin keeps C1IN0+ held.
        assertTrue(ticked("compPolarityNotInverted"));
        assertTrue(held().contains("C1IN0+"));
        assertEquals(Set.of("FVR"), used());
    }

    @Test
    void job11SelectingAnInitializerShowsItsOptions() throws Exception {
        open("PIC16F1827", "CMP1");
        click("addButton");
        click("compPolarityInverted");
        click("lowPowerEnable");
        selectInitializer(0);
        // Each selection reloads the widgets from that initializer, so the ticks from initializer
        // 1 are not shown for initializer 0.
        assertTrue(ticked("compPolarityNotInverted"));
        assertFalse(ticked("lowPowerEnable"));
        assertEquals("InitializerDefault", this.<JTextField>widget("nameField").getText());
        selectInitializer(1);
        assertTrue(ticked("compPolarityInverted"));
    }

    @Test
    void job12RenameAndCommentTheSelectedInitializer() throws Exception {
        open("PIC16F1827", "CMP1");
        JTextField name = widget("nameField");
        name.setText("Fast");
        // postActionEvent runs the field's action listeners as Enter would; ModeContainer then
        // fires the rename and rebuilds the box from the model, which is why item 0 shows the new
        // name.
        name.postActionEvent();
        JTextField comment = widget("commentField");
        comment.setText("fast response");
        comment.postActionEvent();
        assertEquals(List.of("Fast"), names());
        assertEquals("fast response", init(0).getComment());
        assertEquals("Fast", this.<JComboBox<?>>widget("initializerBox").getItemAt(0));
    }

    @Test
    void job13RemoveFreesWhatOnlyThatInitializerNeeded() throws Exception {
        open("PIC16F1769", "CMP1");
        click("addButton");
        choose("compPositiveInputBox", "DAC1_output");
        choose("compNegativeInputBox", "CIN2-");
        assertEquals(Set.of("DAC1"), used());
        click("removeButton");
        assertEquals(List.of("InitializerDefault"), names());
        assertEquals(Set.of(), used());
        // Removing initializer 1 frees DAC1 and the C1IN2- pin only it used, leaving the defaults
        // held.
        assertEquals(Set.of("C1IN0+", "C1IN0-"), held());
        // Remove is enabled only while more than one initializer exists.
        assertFalse(this.<JButton>widget("removeButton").isEnabled());

        openTestDevice();
        choose("compPositiveInputBox", "DAC_pin");
        click("addButton");
        choose("compPositiveInputBox", "CVref");
        click("cvrefDAC");
        click("addButton");
        selectInitializer(1);
        click("removeButton");
        // DAC stays used after removing initializer 1, because initializer 0 still selects
        // DAC_pin.
        assertTrue(used().contains("DAC"));
    }

    @Test
    void job14SaveWritesInitializersAndTheInterrupt() throws Exception {
        open("PIC16F887", "CMP1");
        choose("compPositiveInputBox", "CVref");
        click("interruptEnable");
        JTextField comment = widget("commentField");
        comment.setText("on CVREF");
        comment.postActionEvent();
        host.command("save " + dir.resolve("cmp1.properties"));
        Properties saved = new Properties();
        try (Reader reader = new FileReader(dir.resolve("cmp1.properties").toFile())) {
            saved.load(reader);
        }
        // Keys follow init.<index>.<field>: settings under the device's register field name C1R,
        // additional values under their own key, and the interrupt under other.CI.
        assertEquals("InitializerDefault", saved.getProperty("init.0.name"));
        assertEquals("on CVREF", saved.getProperty("init.0.comment"));
        assertEquals("CVref", saved.getProperty("init.0.setting.C1R"));
        assertEquals("0x1", saved.getProperty("init.0.additional.cvrefsettingvalue"));
        assertEquals("true", saved.getProperty("other.CI"));
    }

    @Test
    void job15ReloadBringsBackInitializersPinsModulesAndInterrupt() throws Exception {
        open("PIC16F1769", "CMP1");
        click("addButton");
        JTextField comment = widget("commentField");
        comment.setText("reference");
        comment.postActionEvent();
        choose("compPositiveInputBox", "FVR_pin");
        click("interruptEnable");
        String file = dir.resolve("saved.properties").toString();
        host.command("save " + file);
        // Quit before building the next host so the second host starts without the first one's
        // pins, modules and interrupt.
        host.command("quit");

        host = new ExampleHost("stubs/devices/PIC16F1769.xml", "CMP1", file);
        assertEquals(List.of("InitializerDefault", "InitializerNew"), names());
        assertEquals("reference", init(1).getComment());
        assertEquals("FVR_pin", option(1, "CPCH"));
        assertEquals(Set.of("FVR"), used());
        // Reloading brings back the FVR request of initializer 1 and the default pins initializer
        // 0 holds.
        assertEquals(Set.of("C1IN0+", "C1IN0-"), held());
        assertTrue(host.manager.getInterrupts("CMP1").containsKey("CI"));
        assertTrue(ticked("interruptEnable"));
    }

    @Test
    void job16GenerateWritesOneInitFunctionPerInitializerAndTheIsr() throws Exception {
        open("PIC16F887", "CMP1");
        choose("compPositiveInputBox", "CVref");
        click("cvrefFVR");
        click("interruptEnable");
        click("addButton");
        choose("compPositiveInputBox", "CVref");
        click("compPolarityInverted");
        host.command("generate " + dir);
        // One init function per initializer, named module, underscore and initializer name, plus
        // the ISR because the interrupt is ticked.
        String c = Files.readString(dir.resolve("cmp1.c"));
        assertTrue(c.contains("void CMP1_InitializerDefault(void)"));
        assertTrue(c.contains("CM1CON0 = 0x84;"));
        assertTrue(c.contains("void CMP1_InitializerNew(void)"));
        assertTrue(c.contains("CM1CON0 = 0x94;"));
        assertTrue(c.contains("CM2CON1bits.C1RSEL = 0x1;"));
        assertTrue(c.contains("void CMP1_ISR(void)"));
        String h = Files.readString(dir.resolve("cmp1.h"));
        assertTrue(h.contains("void CMP1_InitializerNew(void);") && h.contains("void CMP1_ISR(void);"));
        // A successful generate takes the module off the generate list until the next edit.
        assertFalse(onGenerateList());
        click("compEnable");
        assertTrue(onGenerateList());
    }

    @Test
    void job17QuitReleasesEverything() throws Exception {
        open("PIC16F887", "CMP1");
        click("interruptEnable");
        // Quit is expected to return false and leave no held pins, interrupts, listeners or viewer
        // behind.
        assertFalse(host.command("quit"));
        assertEquals(Set.of(), held());
        assertTrue(host.manager.getInterrupts("CMP1").isEmpty());
        assertTrue(host.manager.getPCGListeners().isEmpty());
        assertNull(host.mode.getViewer());
    }

    @Test
    void job18OptionFormatQueries() throws Exception {
        open("PIC16F1827", "CMP1");
        // The viewer answers these from the opened device's description, so reopening PIC16F1769
        // CMP2 flips them.
        assertTrue(viewer().posRefRegUses12());
        assertTrue(viewer().posRefRegUsesNone());
        assertFalse(viewer().posRefRegUsesPinNumber());
        open("PIC16F1769", "CMP2");
        assertTrue(viewer().posRefRegUsesPinNumber());
        assertFalse(viewer().posRefRegUses12());
        assertFalse(viewer().posRefRegUsesInstance("2"));
    }
}
