/*
 * Pins down the rules the jobs rely on: which positive pin each device scheme holds by default,
 * per-initializer hysteresis, the C12IN+ pin shared between instances, alerts when a pin is
 * released while other initializers hold other pins, removal keeping what the remaining
 * initializers need, and reload of saved or hand-written property files. One test builds the mode
 * directly on PCGManager so a conflicting pin is held before the configuration is reloaded.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import dalvalio.Comparatorv4defaultMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the jobs rest on: the positive-pin schemes, shared pins, removal and reload. */
class MendsTest extends HostTestBase {
    @TempDir
    Path dir;

    @Test
    void eachPositivePinSchemeTakesItsDefaultPin() throws Exception {
        // The default positive pin differs per scheme: C1IN+, the shared C12IN+, C2IN0+ and C2IN+
        // across these four device and instance pairs.
        open("PIC16F1827", "CMP1");
        assertTrue(held().contains("C1IN+"));
        open("PIC16F1827", "CMP2");
        assertTrue(held().contains("C12IN+"));
        open("PIC16F1769", "CMP2");
        assertTrue(held().contains("C2IN0+"));
        open("PIC16F887", "CMP2");
        assertTrue(held().contains("C2IN+"));
    }

    @Test
    void hysteresisTickedOnOneInitializerIsShownAgainForIt() throws Exception {
        open("PIC16F1827", "CMP1");
        click("compHysteresis");
        assertEquals("update", option(0, "CHYS"));
        click("addButton");
        // The new initializer starts with hysteresis unticked, yet reselecting initializer 0 shows
        // its stored tick again.
        assertFalse(ticked("compHysteresis"));
        selectInitializer(0);
        assertTrue(ticked("compHysteresis"));
    }

    @Test
    void sharedC12PositivePinOnTheFirstInstance() throws Exception {
        open("PIC16F1827", "CMP1");
        // Assigning the shared C12IN+ in the pin manager switches the option to C12IN+_pin and
        // releases C1IN+; assigning C1IN+ afterwards reverses both.
        host.command("pin C12IN+ RB3");
        assertEquals("C12IN+_pin", option(0, "CPCH"));
        assertEquals(Set.of("C12IN+", "C12IN0-"), held());
        host.command("pin C1IN+ RA3");
        assertEquals("CIN+_pin", option(0, "CPCH"));
        assertEquals(Set.of("C1IN+", "C12IN0-"), held());
    }

    @Test
    void freeingCin0PlusAlertsWhileAnotherInitializerKeepsCin1Plus() throws Exception {
        open("PIC16F1769", "CMP1");
        click("addButton");
        choose("compPositiveInputBox", "CIN1+_pin");
        selectInitializer(0);
        // With initializer 0 selected, freeing RA0 takes C1IN0+ away and raises alert 1, while
        // C1IN1+ stays held for initializer 1.
        host.command("unpin RA0");
        assertTrue(alerts().containsKey(1));
        assertTrue(held().contains("C1IN1+"));
    }

    @Test
    void positivePinTakenOffRaisesItsAlertAndIsRequestedAgain() throws Exception {
        open("PIC16F1769", "CMP1");
        host.command("unpin RA0");
        assertTrue(alerts().containsKey(1));
        // The option keeps its value after the pin is lost, so choosing another pin is what
        // requests a pin again.
        assertEquals("CIN0+_pin", option(0, "CPCH"));
        choose("compPositiveInputBox", "CIN1+_pin");
        assertTrue(held().contains("C1IN1+"));

        open("PIC16F1827", "CMP1");
        host.command("pin C12IN+ RB3");
        host.command("pin C1IN+ RA3");
        host.command("unpin RA3");
        assertTrue(alerts().containsKey(1));
        assertEquals("CIN+_pin", option(0, "CPCH"));
        choose("compPositiveInputBox", "C12IN+_pin");
        assertTrue(held().contains("C12IN+"));

        open("PIC16F1827", "CMP2");
        // RB3 carries C12IN+ here, so releasing it raises alert 1; passing through FVR_pin and
        // back requests C12IN+ again.
        host.command("unpin RB3");
        assertTrue(alerts().containsKey(1));
        choose("compPositiveInputBox", "FVR_pin");
        choose("compPositiveInputBox", "C12IN+_pin");
        assertTrue(held().contains("C12IN+"));
    }

    @Test
    void negativePinAnotherInitializerUsesIsKept() throws Exception {
        open("PIC16F887", "CMP1");
        click("addButton");
        host.command("pin C12IN1- RA1");
        // Add left initializer 1 selected, so the pin manager's choice changes only its negative
        // input and both negative pins stay held.
        assertEquals("CIN0-", option(0, "CNCH"));
        assertEquals("CIN1-", option(1, "CNCH"));
        assertTrue(held().containsAll(Set.of("C12IN0-", "C12IN1-")));
    }

    @Test
    void reloadFilesAMissingPositivePinUnderItsOwnAlert() throws Exception {
        open("PIC16F887", "CMP1");
        String file = dir.resolve("saved.properties").toString();
        host.command("save " + file);
        PCGManager manager = PCGManager.getManager();
        manager.load(new File("stubs/devices/PIC16F887.xml"));
        // RA3 is given to AN3 before the mode exists, so the C1IN+ pin saved for initializer 0
        // cannot be held during reload.
        manager.holdPin("RA3", "AN3", null);
        Module module = manager.getModule("CMP1");
        Comparatorv4defaultMode mode = new Comparatorv4defaultMode(module);
        // The mode is set up in this order here: extra actions, then the saved configuration, then
        // enabling.
        mode.additionalActions();
        mode.reloadConfiguration(new ReloadModuleData(new File(file)));
        mode.enableMode();
        assertTrue(manager.getAlerts("CMP1").containsKey(1));
        // The missing positive pin is expected under alert 1 and not under alert 0.
        assertFalse(manager.getAlerts("CMP1").containsKey(0));
    }

    @Test
    void removingAnInitializerKeepsWhatTheOthersStillNeed() throws Exception {
        open("PIC16F887", "CMP1");
        click("addButton");
        click("removeButton");
        // Removing the added initializer leaves C1OUT held for initializer 0 without raising alert
        // 0.
        assertTrue(held().contains("C1OUT"));
        assertFalse(alerts().containsKey(0));

        open("PIC16F1769", "CMP1");
        choose("compPositiveInputBox", "CIN1+_pin");
        click("addButton");
        choose("compPositiveInputBox", "FVR_pin");
        click("addButton");
        selectInitializer(1);
        click("removeButton");
        // Removing initializer 1 frees FVR while C1IN1+ stays held for initializer 0.
        assertTrue(held().contains("C1IN1+"));
        assertEquals(Set.of(), used());
    }

    @Test
    void reloadUsesTheDacOfADacOutputInput() throws Exception {
        open("PIC16F1769", "CMP1");
        choose("compPositiveInputBox", "DAC2_output");
        String file = dir.resolve("saved.properties").toString();
        host.command("save " + file);
        host = new ExampleHost("stubs/devices/PIC16F1769.xml", "CMP1", file);
        // A reloaded DAC2_output input requests DAC2 again, not any other DAC.
        assertEquals(Set.of("DAC2"), used());
    }

    @Test
    void reloadSkipsASettingTheDeviceLacks() throws Exception {
        Path file = dir.resolve("saved.properties");
        // A hand-written file with one initializer, settings keyed by register field name; C1ZLF
        // is not on PIC16F887, as its hidden compZLF box in job 1 shows.
        Files.writeString(file, "initializers=1\ninit.0.name=Old\ninit.0.setting.C1ZLF=filtered\ninit.0.setting.C1POL=inverted\n");
        host = new ExampleHost("stubs/devices/PIC16F887.xml", "CMP1", file.toString());
        assertEquals("Old", init(0).getName());
        assertEquals("inverted", option(0, "CPOL"));
        // The setting the device lacks is skipped while C1POL is applied and shown on the panel.
        assertTrue(ticked("compPolarityInverted"));
    }
}
