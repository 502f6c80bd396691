/*
 * Serves the inventory list and stock edits from one of two backends, chosen on every call by
 * FirebaseService.isMockMode(): a JSON list kept in private SharedPreferences, or the Firestore
 * collection "inventory_items". In mock mode, getInventoryItems fills the preferences from the
 * built-in seed list when nothing usable is stored. updateStock then reads through
 * getInventoryItems, edits one entry and writes the whole list back. In Firestore mode, reads map
 * raw document fields with fallbacks, and updateStock reads the document's minimum stock before
 * writing the new count. Both stock edit paths get the need level from calculateNeedLevel and
 * record the current user's email as the editor.
 */
package com.example.flankeruav.data

import android.content.Context
import com.google.firebase.firestore.FieldValue
import kotlinx.coroutines.tasks.await
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * The context is used only to open the preferences file, and authRepository only supplies the
 * email stored with each stock edit.
 */
class DefaultInventoryRepository(
    private val context: Context,
    private val authRepository: AuthRepository
) : InventoryRepository {

    /**
     * Mock mode keeps the whole inventory as one JSON string under the key "inventory", so every
     * write replaces the full list rather than a single item.
     */
    private val sharedPrefs = context.getSharedPreferences("mock_inventory", Context.MODE_PRIVATE)

    /**
     * One Json instance is shared by every encode and decode of the stored string, so the three
     * settings below apply to both directions.
     */
    private val json = Json {
        // Keys in stored JSON that InventoryItemData does not declare are skipped instead of
        // making the whole decode throw.
        ignoreUnknownKeys = true
        // A null stored for a non-null property with a default takes that default instead of
        // failing the decode.
        coerceInputValues = true
        // Properties that still hold their defaults are written anyway, so the stored text names
        // every property; the "pricePerUnit" check in getInventoryItems relies on finding such
        // keys.
        encodeDefaults = true
    }

    // Seed inventory used in mock mode (72 items)
    private val defaultMockInventory = listOf(
        // MATERIALS (9 items) - 3D Printing Filament and Carbon Fiber Components
        InventoryItemData("mat-001", "Esun PLA-LW Filament Black", "Black", "MATERIALS", "3dteknomarket", 10206f, 0, 6, sku = "MAT-PLA-001", barcode = "101001", link = "https://www.3dteknomarket.com/esun-epla-lw-filament-black"),
        InventoryItemData("mat-002", "Esun PETG", "PETG Filament", "MATERIALS", "3dteknomarket", 1340f, 0, 2, sku = "MAT-PETG-002", barcode = "101002", link = "https://www.3dteknomarket.com/esun-petg-filament-translucent-grey"),
        InventoryItemData("mat-003", "Esun colored PLA+", "Colored PLA+", "MATERIALS", "3dcim", 2600f, 2, 4, sku = "MAT-PLA-003", barcode = "101003", link = "https://3dcim.com/esun-pla-yesil"),
        InventoryItemData("mat-004", "CF Rod 10mm outer/8mm inner 1m", "10mm OD / 8mm ID, 1m", "MATERIALS", "kompozit", 4494f, 8, 7, sku = "MAT-CFR-004", barcode = "101004", link = "https://www.kompozit.net/karbon-fiber-boru-3k-dis-ic-cap-10mm-8mm"),
        InventoryItemData("mat-005", "CF Rod 8mm solid 2m", "8mm solid, 2m", "MATERIALS", "kompozit", 6916f, 1, 7, sku = "MAT-CFR-005", barcode = "101005", link = "https://www.kompozit.net/karbon-fiber-cubuk-8mm"),
        InventoryItemData("mat-006", "CF Rod 8mm solid 1m", "8mm solid, 1m", "MATERIALS", "kompozit", 0f, 1, 7, sku = "MAT-CFR-006", barcode = "101006", link = "https://www.kompozit.net/karbon-fiber-cubuk-8mm"),
        InventoryItemData("mat-007", "CF Rod 6mm outer/4mm inner 1m", "6mm OD / 4mm ID, 1m", "MATERIALS", "kompozit", 3220f, 3, 7, sku = "MAT-CFR-007", barcode = "101007", link = "https://www.kompozit.net/u2806karbon-fiber-boru-3k-dis-ic-cap-6mm-4mm"),
        InventoryItemData("mat-008", "CF Rod 4mm solid 1m", "4mm solid, 1m", "MATERIALS", "kompozit", 1840f, 1, 8, sku = "MAT-CFR-008", barcode = "101008", link = "https://www.kompozit.net/karbon-fiber-cubuk-4mm"),
        InventoryItemData("mat-009", "FG Rod 4mm solid 1m", "4mm solid fiberglass, 1m", "MATERIALS", "kompozit", 0f, 3, 0, sku = "MAT-FGR-009", barcode = "101009", link = "https://www.kompozit.net/karbon-fiber-cubuk-4mm"),

        // MECHANICAL (16 items) - Pushrods, horns, nuts, screws, inserts, strap, glue, tape
        InventoryItemData("mec-001", "Servo Pushrod 10cm", "10cm", "MECHANICAL", "hepsiburada", 4980f, 14, 20, sku = "MEC-PRD-001", barcode = "102001", link = "https://www.hepsiburada.com/alfamodels-servo-pushrod-10cm-5-adet-pm-HBC00002Z20XI"),
        InventoryItemData("mec-002", "Servo Pushrod 15cm", "15cm", "MECHANICAL", "hepsiburada", 4185f, 18, 15, sku = "MEC-PRD-002", barcode = "102002", link = "https://www.hepsiburada.com/alfamodels-servo-pushrod-15cm-5-adet-pm-HBC00002Z20XK"),
        InventoryItemData("mec-003", "Servo Pushrod 20cm", "20cm", "MECHANICAL", "hepsiburada", 2990f, 14, 10, sku = "MEC-PRD-003", barcode = "102003", link = "https://www.hepsiburada.com/alfamodels-servo-pushrod-20cm-5-adet-pm-HBC00002Z20XM"),
        InventoryItemData("mec-004", "Pushrod Connection 1.5mm", "1.5mm", "MECHANICAL", "hepsiburada", 1300f, 41, 50, sku = "MEC-CON-004", barcode = "102004", link = "https://www.hepsiburada.com/alfamodels-2mm-servo-tel-tutucu-pm-HBC00007QN694"),
        InventoryItemData("mec-005", "Control Surface Horns M2x12", "M2x12", "MECHANICAL", "promodelhobby", 1540f, 21, 28, sku = "MEC-HRN-005", barcode = "102005", link = "https://www.promodelhobby.com/urun/plastik-yeke-13-5x16mm-4-adet-1"),
        InventoryItemData("mec-006", "Control Surface Horn Screws", "Horn Screws", "MECHANICAL", "promodelhobby", 100f, 128, 100, sku = "MEC-SCR-006", barcode = "102006", link = "https://www.promodelhobby.com/urun/m2-3-x-12mm-servo-montaj-vidasi-10-adet-self-tapping-screw"),
        InventoryItemData("mec-007", "Stop Nut M4", "M4", "MECHANICAL", "robocombo", 20f, 27, 20, sku = "MEC-NUT-007", barcode = "102007", link = "https://www.robocombo.com/m4-fiberli-somun-din985-celik-beyaz-3122"),
        InventoryItemData("mec-008", "Stop Nut M3", "M3", "MECHANICAL", "robocombo", 20f, 39, 20, sku = "MEC-NUT-008", barcode = "102008", link = "https://www.robocombo.com/m3-celik-fiberli-somun-vida-ve-civata-icin-10-adet"),
        InventoryItemData("mec-009", "Main Motor Mount Screws M4x60", "M4x60", "MECHANICAL", "hirdavatim", 23.4f, 4, 20, sku = "MEC-SCR-009", barcode = "102009", link = "https://www.hirdavatim.com.tr/urun/yildiz-silindir-basli-metrik-vidalar-ysb-m4x60-mm"),
        InventoryItemData("mec-010", "Motor Mount Screws M3x15", "M3x15", "MECHANICAL", "robocombo", 18f, 24, 50, sku = "MEC-SCR-010", barcode = "102010", link = "https://www.robocombo.com/m3-15mm-ysb-civata-din7985-10-adet"),
        InventoryItemData("mec-011", "Bay Screws M3x10", "M3x10", "MECHANICAL", "robocombo", 26.4f, 46, 60, sku = "MEC-SCR-011", barcode = "102011", link = "https://www.robocombo.com/m3x5mm-ysb-vida-din7985--3520"),
        InventoryItemData("mec-012", "Wing Screws M3x30", "M3x30", "MECHANICAL", "komponentci", 18f, 11, 25, sku = "MEC-SCR-012", barcode = "102012", link = "https://www.komponentci.net/m3x30mm-ysb-vida-din7985-yildiz-silindir-basli-civata-pmu12169"),
        InventoryItemData("mec-013", "M3 Inserts", "M3 threaded inserts", "MECHANICAL", "trendyol", 14000f, 0, 28, sku = "MEC-INS-013", barcode = "102013", link = "https://www.trendyol.com/ceksan/m3-insert-cakma-somun-ic-somun-princ-somun-100-adet-p-333720832"),
        InventoryItemData("mec-014", "Velcro Strap", "Velcro", "MECHANICAL", "thkmodelucak", 1400f, 4, 20, sku = "MEC-STR-014", barcode = "102014", link = "https://www.thkmodelucak.com/urun/yapiskanli-cirt-bant-20x1000mm-2000"),
        InventoryItemData("mec-015", "Fast Glue", "CA Glue", "MECHANICAL", "trendyol", 1520f, 6, 8, sku = "MEC-GLU-015", barcode = "102015", link = "https://www.trendyol.com/akfix/705-mdf-kit-hizli-yapistirici-400ml-100gr-p-91861512"),
        InventoryItemData("mec-016", "Repair Tape", "Repair tape", "MECHANICAL", "trendyol", 570f, 6, 6, sku = "MEC-TAP-016", barcode = "102016", link = "https://www.trendyol.com/ellante/cok-amacli-su-gecirmez-sizdirmaz-dayanikli-izolasyon-siyah-tamir-bandi-45-mm-8-mt-1-adet-guclu-p-816975746"),

        // PROPULSION (6 items) - Propellers and Brushless Motor
        InventoryItemData("pro-001", "HQProp 10X5X3", "10x5x3 tri-blade", "PROPULSION", "robocombo", 4596f, 6, 6, sku = "PRO-PRP-001", barcode = "103001", link = "https://www.robocombo.com/hqprop-10x5x3-1050-3-bicak-fpv-drone-pervane-cifti-4069"),
        InventoryItemData("pro-002", "Master Airscrew 10x6 GF PULLER", "10x6 GF Puller", "PROPULSION", "hobis", 598f, 2, 2, sku = "PRO-PRP-002", barcode = "103002", link = "https://hobis.com.tr/modeli/master-airscrew-10x6-gf-serisi-itici-pusher-model-ucak-per/"),
        InventoryItemData("pro-003", "Master Airscrew 10x6 GF PUSHER", "10x6 GF Pusher", "PROPULSION", "hobis", 598f, 2, 2, sku = "PRO-PRP-003", barcode = "103003", link = "https://hobis.com.tr/modeli/master-airscrew-10x6-gf-serisi-model-ucak-pervanesi/"),
        InventoryItemData("pro-004", "APC 10x8 PULLER", "10x8 Puller", "PROPULSION", "APC", 900f, 1, 5, sku = "PRO-PRP-004", barcode = "103004", link = "https://hobis.com.tr/modeli/apc-10x8-e-serisi-model-ucak-pervanesi/"),
        InventoryItemData("pro-005", "APC 10x8 PUSHER", "10x8 Pusher", "PROPULSION", "APC", 900f, 1, 5, sku = "PRO-PRP-005", barcode = "103005", link = "https://hobis.com.tr/modeli/apc-10x8-ep-serisi-itici-model-ucak-pervanesi/"),
        InventoryItemData("pro-006", "Sunnysky X2820 III 860Kv", "860Kv brushless motor", "PROPULSION", "robocombo", 10772f, 4, 4, sku = "PRO-MTR-006", barcode = "103006", link = "https://www.robocombo.com/sunnysky-x2820-860kv-fircasiz-drone-motoru-4356"),

        // POWER (20 items) - Batteries, ESCs, power module, BECs, regulator, PDB, fuse, capacitors, coils
        InventoryItemData("pow-001", "Li-ion Battery 9900mah 4S", "9900mAh 4S", "POWER", "oyuncakhobi", 9000f, 1, 2, sku = "POW-BAT-001", barcode = "104001", link = "https://www.oyuncakhobi.com/leopard-power-5200-mah-148v-4s-40c-lipo-batarya"),
        InventoryItemData("pow-002", "Li-ion Pack 14.4v 9900mAh", "14.4V 9900mAh", "POWER", "birikimpilleri", 20745f, 1, 3, sku = "POW-BAT-002", barcode = "104002", link = "https://birikimpilleri.net/tr/urun-detay?product_id=64073"),
        InventoryItemData("pow-003", "Siyi Hm30 Battery", "Siyi HM30", "POWER", "robocombo", 1149f, 0, 1, sku = "POW-BAT-003", barcode = "104003", link = "https://www.robocombo.com/np-f750-sarj-edilebilir-lipo-batarya"),
        InventoryItemData("pow-004", "3.7v ICR18650 Battery", "3.7V ICR18650", "POWER", "robotistan", 536f, 3, 2, sku = "POW-BAT-004", barcode = "104004", link = "https://www.robotistan.com/supex-icr18650-37v-3200mah-liion-rechargeable-battery-flat-top-en?hl=en-US"),
        InventoryItemData("pow-005", "Hobbywing Skywalker 60A ESC", "60A", "POWER", "robocombo", 9012f, 4, 6, sku = "POW-ESC-005", barcode = "104005", link = "https://www.robocombo.com/Skywalker-60A-Fircasiz-Motor-Surucu-Modulu,PR-197.html"),
        InventoryItemData("pow-006", "Pluto 50A ESC", "50A", "POWER", "robocombo", 4120f, 4, 4, sku = "POW-ESC-006", barcode = "104006", link = "https://www.robocombo.com/littlebee-40a-esc-2822"),
        InventoryItemData("pow-007", "Power Module APM 90A", "90A APM", "POWER", "robocombo", 3370f, 4, 10, sku = "POW-MOD-007", barcode = "104007", link = "https://www.robocombo.com/guc-modulu-pixhawk-apm-uyumlu-30v-90a-2457"),
        InventoryItemData("pow-008", "UBEC 5v 3A", "5V 3A", "POWER", "robocombo", 465f, 2, 3, sku = "POW-BEC-008", barcode = "104008", link = "https://www.robocombo.com/ubec-5v12v-3a-fpv-dcdc-guc-modulu--2800"),
        InventoryItemData("pow-009", "Hobbywing 5A UBEC", "5A", "POWER", "robocombo", 2080f, 0, 2, sku = "POW-BEC-009", barcode = "104009", link = "https://www.robocombo.com/hobbywing-ubec-8a"),
        InventoryItemData("pow-010", "UBEC 12v", "12V", "POWER", "RobotSepeti", 0f, 2, 3, sku = "POW-BEC-010", barcode = "104010", link = "https://www.robocombo.com/ubec-5v12v-3a-fpv-dcdc-guc-modulu--2800"),
        InventoryItemData("pow-011", "Voltage Boost Regulator", "Boost regulator", "POWER", "komponentci", 3460f, 0, 2, sku = "POW-REG-011", barcode = "104011", link = "https://www.robotistan.com/voltaj-yukseltici-kartlar"),
        InventoryItemData("pow-012", "Mateksys PDB FCHUB-12S", "FCHUB-12S", "POWER", "KarbonDrone", 3005f, 0, 1, sku = "POW-PDB-012", barcode = "104012", link = "https://www.robocombo.com/matek-fchub-12s-pdb"),
        InventoryItemData("pow-013", "Midival Fuse 150A", "150A", "POWER", "IHAhobi", 98f, 0, 2, sku = "POW-FUS-013", barcode = "104013", link = "https://www.robotistan.com/sigorta"),
        InventoryItemData("pow-014", "Fuse Box Housing", "Housing", "POWER", "ADAM", 134f, 0, 1, sku = "POW-HSG-014", barcode = "104014", link = "https://www.robotistan.com/sigorta-kutusu"),
        InventoryItemData("pow-015", "100nF 50V MLCC Capacitor", "100nF 50V MLCC", "POWER", "Voltaj", 39f, 0, 30, sku = "POW-CAP-015", barcode = "104015", link = "https://voltaj.net/100nf-50v-mlcc-kondansator"),
        InventoryItemData("pow-016", "1000uF 35V Capacitor", "1000µF 35V", "POWER", "Voltaj", 67f, 0, 10, sku = "POW-CAP-016", barcode = "104016", link = "https://voltaj.net/1000uf-35v-elektrolitik-kondansator"),
        InventoryItemData("pow-017", "470uF 16V Capacitor", "470µF 16V", "POWER", "Voltaj", 26f, 0, 10, sku = "POW-CAP-017", barcode = "104017", link = "https://voltaj.net/470uf-16v-elektrolitik-kondansator"),
        InventoryItemData("pow-018", "470uF 35V Capacitor", "470µF 35V", "POWER", "Voltaj", 43f, 0, 10, sku = "POW-CAP-018", barcode = "104018", link = "https://voltaj.net/470uf-35v-elektrolitik-kondansator"),
        InventoryItemData("pow-019", "5026 22UH Choke Coil", "5026 22µH", "POWER", "Voltaj", 95f, 0, 5, sku = "POW-COI-019", barcode = "104019", link = "https://voltaj.net/5026-22uh-bobin"),
        InventoryItemData("pow-020", "5027 22UH Choke Coil", "5027 22µH", "POWER", "Voltaj", 80f, 0, 5, sku = "POW-COI-020", barcode = "104020", link = "https://voltaj.net/5027-22uh-bobin"),

        // AVIONICS (5 items) - Flight Controller, M8N GPS, Servomotor
        InventoryItemData("avi-001", "Pixhawk 2.4.8 FMUv2", "FMUv2", "AVIONICS", "robocombo", 8285f, 1, 1, sku = "AVI-FC-001", barcode = "105001", link = "https://www.robocombo.com/pixhawk-2.4.8-ucus-kontrol-karti-full-set-drone--3224"),
        InventoryItemData("avi-002", "M8N GPS", "M8N module", "AVIONICS", "robotistan", 2511f, 1, 1, sku = "AVI-GPS-002", barcode = "105002", link = "https://www.robotistan.com/pixhawk-m8n-8m-gps-modulu"),
        InventoryItemData("avi-003", "Emax ES09MD Digital Servo", "ES09MD digital", "AVIONICS", "robocombo", 10836f, 25, 14, sku = "AVI-SRV-003", barcode = "105003", link = "https://www.robocombo.com/emax-es09md-dijital-metal-disli-mikro-servo-motor-3517"),
        InventoryItemData("avi-004", "Pixhawk Safety Switch", "Safety switch", "AVIONICS", "robocombo", 0f, 1, 1, sku = "AVI-SW-004", barcode = "105004", link = "https://www.robotistan.com/pixhawk-px4-kirmizi-isikli-emniyet-butonu"),
        InventoryItemData("avi-005", "Pixhawk Buzzer", "Buzzer", "AVIONICS", "promodelhobby", 0f, 1, 1, sku = "AVI-BZR-005", barcode = "105005", link = "https://www.robotistan.com/pixhawk-px4-aktif-buzzer-df13"),

        // COMMS (5 items) - WiFi Telemetry, Transmitters and receivers
        InventoryItemData("com-001", "WiFi Telemetry Module V3.0", "V3.0", "COMMS", "robotistan", 2350f, 2, 2, sku = "COM-TEL-001", barcode = "106001", link = "https://www.robotistan.com/pixhawk-flight-control-board-esp32-radio-telemetry-module"),
        InventoryItemData("com-002", "TBS Crossfire Micro TX V2", "Micro TX V2", "COMMS", "Hepsiburada", 5616f, 0, 1, sku = "COM-TX-002", barcode = "106002", link = "https://www.hepsiburada.com/tbs-crossfire-micro-tx-v2-pm-HBC00000XWXYZ"),
        InventoryItemData("com-003", "TBS CRSF Nano Receiver", "Nano RX", "COMMS", "Hepsiburada", 0f, 0, 1, sku = "COM-RX-003", barcode = "106003", link = "https://www.hepsiburada.com/tbs-crossfire-nano-rx-alici"),
        InventoryItemData("com-004", "TP-LINK ARCHER TX20U PLUS WiFi", "AX1800 USB Adapter", "COMMS", "vatanbilgisayar", 1539f, 1, 1, sku = "COM-WFI-004", barcode = "106004", link = "https://www.vatanbilgisayar.com/tp-link-archer-tx20u-plus-574mbps-1201mbps-dual-bant-wi-fi-6-usb-adaptor.html"),
        InventoryItemData("com-005", "RadioMaster R86C V2 Receiver", "R86C V2", "COMMS", "promodelhobby", 3788f, 4, 4, sku = "COM-RX-005", barcode = "106005", link = "https://www.promodelhobby.com/urun/radiomaster-r86c-6-kanal-pwm-8-kanal-s-bus-alici-2-4ghz"),

        // CABLES & CONNECTORS (11 items) - Cables splitter, JST/SM/XH sockets, USB etc.
        InventoryItemData("cab-001", "XT60 2F to 1M Splitter", "2F-1M splitter", "CABLES & CONNECTORS", "motorobit", 365f, 5, 5, sku = "CAB-SPL-001", barcode = "107001", link = "https://www.motorobit.com/xt60-2-female-to-1-male-converter-connector"),
        InventoryItemData("cab-002", "Servo Extensions 45cm", "45cm", "CABLES & CONNECTORS", "robocombo", 264f, 5, 6, sku = "CAB-EXT-002", barcode = "107002", link = "https://www.robocombo.com/servo-motor-disierkek-twisted-burgulu-uzatma-kablosu-50-cm"),
        InventoryItemData("cab-003", "Y-Cable Signal Splitter", "Y-splitter", "CABLES & CONNECTORS", "motorobit", 312f, 5, 3, sku = "CAB-SPL-003", barcode = "107003", link = "https://www.motorobit.com/servo-y-kablo"),
        InventoryItemData("cab-004", "DC Barrel Jack", "DC barrel", "CABLES & CONNECTORS", "Voltaj", 24f, 0, 3, sku = "CAB-JCK-004", barcode = "107004", link = "https://voltaj.net/dc-barrel-jack-disi-klemensli"),
        InventoryItemData("cab-005", "5 Pin JST-XH 2.54mm", "JST-XH 2.54mm 5P", "CABLES & CONNECTORS", "Voltaj", 7f, 0, 10, sku = "CAB-JST-005", barcode = "107005", link = "https://voltaj.net/5-pin-jst-xh-254mm"),
        InventoryItemData("cab-006", "6-Pin JST 1.25mm", "JST 1.25mm 6P", "CABLES & CONNECTORS", "Voltaj", 56f, 0, 1, sku = "CAB-JST-006", barcode = "107006", link = "https://voltaj.net/6-pin-jst-125mm"),
        InventoryItemData("cab-007", "3-Pin SM 2.54mm", "SM 2.54mm 3P", "CABLES & CONNECTORS", "Voltaj", 48f, 0, 2, sku = "CAB-SM-007", barcode = "107007", link = "https://voltaj.net/3-pin-sm-254mm"),
        InventoryItemData("cab-008", "JST-SH 7S 8 Pin 28AWG", "JST-SH 8P 28AWG", "CABLES & CONNECTORS", "Voltaj", 176f, 0, 4, sku = "CAB-JST-008", barcode = "107008", link = "https://voltaj.net/jst-sh-8-pin-kablo"),
        InventoryItemData("cab-009", "Ferrite Toroid Ring", "Ferrite toroid", "CABLES & CONNECTORS", "Voltaj", 42f, 0, 2, sku = "CAB-TOR-009", barcode = "107009", link = "https://voltaj.net/ferrit-toroid-halka"),
        InventoryItemData("cab-010", "USB A to Type C", "USB-A to USB-C", "CABLES & CONNECTORS", "Hepsiburada", 481f, 0, 1, sku = "CAB-USB-010", barcode = "107010", link = "https://www.hepsiburada.com/s-link-sl-u60-usb-a-to-usb-c-sarj-kablosu-1m-pm-HBC00002Y1234"),
        InventoryItemData("cab-011", "Type C to Type C 3m 100W", "USB-C 3m 100W", "CABLES & CONNECTORS", "Hepsiburada", 475f, 0, 1, sku = "CAB-USB-011", barcode = "107011", link = "https://www.hepsiburada.com/ugreen-usb-c-to-usb-c-100w-hizli-sarj-kablosu-3m-pm-HBC00003Y5678")
    )

    /**
     * Compares the stock count with the minimum and returns one of four labels; the branches are
     * tested in order and the first match wins. With min 20: counts 0 to 19 give HIGH, 20 gives
     * CHECK, 21 to 30 give MEDIUM, and 31 or more give NONE.
     */
    private fun calculateNeedLevel(current: Int, min: Int): String {
        return when {
            // A zero count is HIGH even when min is 0, so an item with no minimum and no stock
            // never reaches the later branches.
            current == 0 || current < min -> "HIGH"
            // This branch is reached only when current is above 0 and equals min, so an item with
            // min 0 never gets CHECK.
            current == min -> "CHECK"
            // min * 1.5 is a Double, so the limit can fall between whole numbers. With min 7 the
            // limit is 10.5, which makes 8 to 10 MEDIUM and 11 NONE. With min 0, any positive
            // count is NONE.
            current > min * 1.5 -> "NONE"
            else -> "MEDIUM"
        }
    }

    /**
     * The mock path always returns success and sorts by product name only. The Firestore path
     * wraps any error in a failure and sorts by category, then product.
     */
    override suspend fun getInventoryItems(): Result<List<InventoryItemData>> {
        // The mode is checked on each call and not cached, so one instance follows whichever
        // backend is active at the moment.
        if (FirebaseService.isMockMode()) {
            // This is null when the key has never been written, which the checks below treat the
            // same as old-format data.
            val invJson = sharedPrefs.getString("inventory", null)
            
            // Stored data is only reused when it holds "pricePerUnit" and "mat-001"; otherwise the defaults are reseeded
            val isOldFormat = invJson != null && (!invJson.contains("pricePerUnit") || !invJson.contains("mat-001"))

            // Any decode error falls to the catch, which overwrites the stored string with the
            // seed list, so unreadable JSON does not survive a read.
            return try {
                // Stored JSON is decoded only when it exists and passes the key check; in every
                // other case the seed list is written and returned.
                val list = if (invJson != null && !isOldFormat) {
                    // Stored needLevel values are returned as they were saved, because mock reads
                    // do not call calculateNeedLevel.
                    json.decodeFromString(ListSerializer(InventoryItemData.serializer()), invJson)
                } else {
                    // Seeding stores the list in the same serialized form that updateStock writes
                    // later, so the next read decodes it instead of seeding again.
                    val encoded = json.encodeToString(ListSerializer(InventoryItemData.serializer()), defaultMockInventory)
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so a read right after this sees the new string.
                    sharedPrefs.edit().putString("inventory", encoded).apply()
                    // The in-memory seed list is returned directly instead of decoding the text
                    // that was just stored.
                    defaultMockInventory
                }
                // sortedBy is stable, so items with the same product name keep their stored order.
                Result.success(list.sortedBy { it.product })
            } catch (e: Exception) {
                // This is the same reset as the seeding branch, used here when decoding fails
                // partway.
                val encoded = json.encodeToString(ListSerializer(InventoryItemData.serializer()), defaultMockInventory)
                sharedPrefs.edit().putString("inventory", encoded).apply()
                // The result is still a success, so callers cannot tell that their stored changes
                // were replaced by the seed data.
                Result.success(defaultMockInventory.sortedBy { it.product })
            }
        }

        return try {
            // A missing Firestore instance throws here, and the catch turns it into a failure
            // Result.
            val db = FirebaseService.getFirestore() ?: throw IllegalStateException("Firestore not initialized")
            // await suspends until the query finishes and throws if the task fails, so a failed
            // fetch gives Result.failure and never a partial list.
            val snap = db.collection("inventory_items").get().await()
            // Each document becomes exactly one item; none are filtered out.
            val list = snap.documents.map { doc ->
                val data = doc.data ?: mapOf()
                // Only a Long passes this cast. Firestore returns whole numbers as Long, so a
                // stock stored as a floating-point value reads as 0, and so does a missing one.
                val currentStock = (data["current_stock"] as? Long)?.toInt() ?: 0
                // The minimum follows the same rule, so a missing or non-integer min_stock counts
                // as 0, which makes any positive stock NONE.
                val minStock = (data["min_stock"] as? Long)?.toInt() ?: 0
                // Number accepts both Long and Double, so whole and fractional prices both load.
                val price = (data["price_per_unit"] as? Number)?.toFloat() ?: 0f
                // The weight is read the same lenient way, with 0.0 when the field is missing or
                // not numeric.
                val weight = (data["weight"] as? Number)?.toDouble() ?: 0.0
                // The camelCase key takes priority; the snake_case key is checked only when the
                // first one is missing or not a Boolean.
                val highNeed = (data["highNeed"] as? Boolean) ?: (data["high_need"] as? Boolean) ?: false
                // Without a stored timestamp, the item reports the time of this read, so it looks
                // freshly updated.
                val updatedAt = doc.getTimestamp("updated_at")?.toDate()?.time ?: System.currentTimeMillis()

                // needLevel is worked out again from the counts on every read, so the need_level
                // field that updateStock writes is never read back. Documents without a category
                // fall into the "AVIONICS" group for sorting.
                InventoryItemData(
                    id = doc.id,
                    product = data["product"]?.toString() ?: "Unnamed Part",
                    specifications = data["specifications"]?.toString() ?: "",
                    category = data["category"]?.toString() ?: "AVIONICS",
                    supplier = data["supplier"]?.toString() ?: "",
                    pricePerUnit = price,
                    currentStock = currentStock,
                    minStock = minStock,
                    needLevel = calculateNeedLevel(currentStock, minStock),
                    notes = data["notes"]?.toString() ?: "",
                    link = data["link"]?.toString() ?: "",
                    sku = data["sku"]?.toString() ?: "",
                    barcode = data["barcode"]?.toString() ?: "",
                    highNeed = highNeed,
                    weight = weight,
                    updatedBy = data["updated_by"]?.toString() ?: "",
                    updatedAtMs = updatedAt
                )
            }.sortedWith(compareBy({ it.category }, { it.product }))
            // Sorting by category first keeps each group together, for example every "POWER" item
            // in a block ordered by product name.
            Result.success(list)
        } catch (e: Exception) {
            // The exception is passed through unchanged, so the caller sees the original Firestore
            // or state error.
            Result.failure(e)
        }
    }

    /**
     * Sets an absolute count, not a change in count. In mock mode an unknown id returns a failure;
     * in Firestore mode the update call itself fails for a missing document.
     */
    override suspend fun updateStock(itemId: String, newStock: Int): Result<Unit> {
        // With no signed-in user, or a user without an email, the edit is recorded as "Unknown
        // Operator".
        val operator = authRepository.currentUser.value?.email ?: "Unknown Operator"

        if (FirebaseService.isMockMode()) {
            // Reading through getInventoryItems applies its reseed rules first, so an update on
            // old-format data resets the store to the seed list before editing. If the read ever
            // failed, the empty list would make the update report "Item not found".
            val list = getInventoryItems().getOrNull()?.toMutableList() ?: mutableListOf()
            // Only the first entry with this id is changed if ids repeat.
            val idx = list.indexOfFirst { it.id == itemId }
            if (idx != -1) {
                val oldItem = list[idx]
                // copy keeps every other field and works out the level from the item's own
                // minimum; for example, min 20 with newStock 25 gives MEDIUM.
                list[idx] = oldItem.copy(
                    currentStock = newStock,
                    needLevel = calculateNeedLevel(newStock, oldItem.minStock),
                    updatedBy = operator,
                    updatedAtMs = System.currentTimeMillis()
                )
                // The whole list is written back in the product-name order it was read in, not its
                // earlier stored order.
                val encoded = json.encodeToString(ListSerializer(InventoryItemData.serializer()), list)
                sharedPrefs.edit().putString("inventory", encoded).apply()
                return Result.success(Unit)
            }
            // Nothing is written when the id is absent, so the stored list stays unchanged.
            return Result.failure(Exception("Item not found"))
        }

        return try {
            val db = FirebaseService.getFirestore() ?: throw IllegalStateException("Firestore not initialized")
            // The document id is the item id, matching the doc.id that getInventoryItems puts into
            // each item.
            val docRef = db.collection("inventory_items").document(itemId)
            
            // Get minStock to evaluate needLevel
            val doc = docRef.get().await()
            // A missing document or field gives 0 here, so any positive newStock becomes NONE.
            val minStock = (doc.get("min_stock") as? Long)?.toInt() ?: 0
            val newLevel = calculateNeedLevel(newStock, minStock)

            // Only these four fields change. The read above and this write are separate requests,
            // and the level depends on min_stock as it was read.
            docRef.update(mapOf(
                "current_stock" to newStock,
                "need_level" to newLevel,
                "updated_by" to operator,
                "updated_at" to FieldValue.serverTimestamp()
            )).await()

            Result.success(Unit)
        } catch (e: Exception) {
            // A failed read or update, including an update on a missing document, comes back as
            // this failure rather than a thrown exception.
            Result.failure(e)
        }
    }
}
