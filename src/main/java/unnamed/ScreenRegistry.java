/*
 * Maps class names to numeric ids and turns those ids into new provider objects of type VIa. The
 * constructor first hands fourteen registry objects to if__3, then fills screenIds with 131 names
 * numbered 0 to 130. A lookup through if__2 goes from name to id with Class.getName, checks that
 * the id is in partition 0 (id / 200), and switches on the id to build a provider. Anything not
 * found falls back to instanceof_. The keys in registerScreens and the cases in createScreen must
 * stay in step, because only the shared number links them.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Each instance builds its own table, repeating the fourteen if__3 calls and the 131 puts.
 */
public final class ScreenRegistry extends wJa {

    /**
     * Each key is the exact string Class.getName returns, so nested classes use a dollar sign, as
     * in "ry$a". The map is written by registerScreens during construction; because it is public
     * and mutable, outside puts would change what createScreenForClass finds.
     */
    public final Map<String, Integer> screenIds = new HashMap<>();

    /**
     * registerScreens is called at the end of the constructor, so screenIds is complete before any
     * caller holding the finished object can look a class up.
     */
    public ScreenRegistry() {
        if__3(new fSRegistry());
        if__3(new bXRegistry());
        if__3(new CTRegistry());
        if__3(new RjRegistry());
        if__3(new xRRegistry());
        if__3(new ykRegistry());
        if__3(new UjRegistry());
        if__3(new fkRegistry());
        if__3(new nkRegistry());
        if__3(new dLRegistry());
        if__3(new pURegistry());
        if__3(new mLRegistry());
        if__3(new AURegistry());
        if__3(new cTRegistry());
        registerScreens();
    }

    /**
     * Fills screenIds with 131 entries whose values run without gaps from 0 to 130, all below 200
     * and so all in partition 0. Each value is the case number that createScreen switches on. For
     * example, the fully qualified BackupActivity name gets 2 and yields BackupActivityProvider,
     * and "cK" gets 130 and yields cKProvider. A repeated key would overwrite the earlier id
     * through HashMap.put.
     */
    public final void registerScreens() {
        // The first keys are short names, while some later keys, such as the one for id 2, are
        // fully qualified class names; both kinds must match getName exactly.
        screenIds.put("il", 0);
        screenIds.put("sl", 1);
        screenIds.put("com.mitavik.mobile.bcr.cardholder.BackupActivity", 2);
        screenIds.put("com.mitavik.mobile.bcr.cardholder.ContactCardActivity", 3);
        screenIds.put("nn", 4);
        screenIds.put("Yn", 5);
        screenIds.put("uo", 6);
        screenIds.put("xp", 7);
        screenIds.put("zp", 8);
        screenIds.put("Ep", 9);
        screenIds.put("Gp", 10);
        screenIds.put("Qp", 11);
        screenIds.put("Wp", 12);
        screenIds.put("dq", 13);
        screenIds.put("gq", 14);
        screenIds.put("Cq", 15);
        screenIds.put("Eq", 16);
        screenIds.put("Lq", 17);
        screenIds.put("Nq", 18);
        screenIds.put("Tq", 19);
        screenIds.put("Yq", 20);
        screenIds.put("_q", 21);
        screenIds.put("cr", 22);
        screenIds.put("Br", 23);
        screenIds.put("Dr", 24);
        screenIds.put("Fr", 25);
        screenIds.put("Ir", 26);
        screenIds.put("Lr", 27);
        screenIds.put("Nr", 28);
        screenIds.put("Xr", 29);
        screenIds.put("Zr", 30);
        screenIds.put("es", 31);
        screenIds.put("hs", 32);
        screenIds.put("ks", 33);
        screenIds.put("ns", 34);
        screenIds.put("ps", 35);
        screenIds.put("ss", 36);
        screenIds.put("ws", 37);
        screenIds.put("Ms", 38);
        screenIds.put("Zs", 39);
        screenIds.put("et", 40);
        screenIds.put("ht", 41);
        screenIds.put("jt", 42);
        screenIds.put("ot", 43);
        screenIds.put("qt", 44);
        screenIds.put("vt", 45);
        screenIds.put("Et", 46);
        screenIds.put("Ht", 47);
        screenIds.put("Nt", 48);
        screenIds.put("Qt", 49);
        screenIds.put("St", 50);
        screenIds.put("Vt", 51);
        screenIds.put("Yt", 52);
        screenIds.put("cu", 53);
        screenIds.put("hu", 54);
        screenIds.put("pu", 55);
        screenIds.put("su", 56);
        screenIds.put("wu", 57);
        screenIds.put("yu", 58);
        screenIds.put("Ou", 59);
        screenIds.put("Qu", 60);
        screenIds.put("Tu", 61);
        screenIds.put("Wu", 62);
        screenIds.put("av", 63);
        screenIds.put("cv", 64);
        screenIds.put("fv", 65);
        screenIds.put("jv", 66);
        screenIds.put("qv", 67);
        screenIds.put("tv", 68);
        screenIds.put("Kv", 69);
        screenIds.put("rw", 70);
        screenIds.put("Gw", 71);
        screenIds.put("Qw", 72);
        screenIds.put("Ix", 73);
        screenIds.put("ay", 74);
        screenIds.put("cy", 75);
        screenIds.put("ey", 76);
        screenIds.put("gy", 77);
        screenIds.put("jy", 78);
        screenIds.put("ly", 79);
        screenIds.put("ny", 80);
        screenIds.put("ry", 81);
        // The key "ry$a" is the Class.getName form of a nested class a inside ry; it maps to 82,
        // whose case builds ryAProvider.
        screenIds.put("ry$a", 82);
        screenIds.put("ty", 83);
        screenIds.put("vy", 84);
        screenIds.put("By", 85);
        screenIds.put("Fy", 86);
        screenIds.put("Ly", 87);
        screenIds.put("Oy", 88);
        // Ids 89 to 92 use fully qualified names, and their cases build RecognitionServiceProvider
        // through CloudOptionsActivityProvider.
        screenIds.put("com.mitavik.mobile.bcr.sevices.recognition.RecognitionService", 89);
        screenIds.put("com.mitavik.mobile.bcr.ui.activity.OpenSystemCameraActivity", 90);
        screenIds.put("com.mitavik.mobile.bcr.ui.activity.auth.AuthCloudOptionsActivity", 91);
        screenIds.put("com.mitavik.mobile.bcr.ui.activity.auth.CloudOptionsActivity", 92);
        screenIds.put("YA", 93);
        screenIds.put("MB", 94);
        screenIds.put("QB", 95);
        screenIds.put("cC", 96);
        screenIds.put("iC", 97);
        screenIds.put("yC", 98);
        screenIds.put("NC", 99);
        screenIds.put("bD", 100);
        screenIds.put("mD", 101);
        screenIds.put("vD", 102);
        screenIds.put("MD", 103);
        screenIds.put("SD", 104);
        screenIds.put("aE", 105);
        screenIds.put("iE", 106);
        screenIds.put("nE", 107);
        screenIds.put("FE", 108);
        screenIds.put("LE", 109);
        screenIds.put("VE", 110);
        screenIds.put("_E", 111);
        screenIds.put("mF", 112);
        screenIds.put("CF", 113);
        screenIds.put("GF", 114);
        screenIds.put("IF", 115);
        screenIds.put("LF", 116);
        screenIds.put("XF", 117);
        screenIds.put("gG", 118);
        // Ids 119 to 124 are fully qualified names whose cases build CameraActivityProvider up to
        // SplashActivityProvider.
        screenIds.put("com.mitavik.mobile.bcr.ui.view.activity.camera.CameraActivity", 119);
        screenIds.put("com.mitavik.mobile.bcr.ui.view.activity.migration.MigrationActivity", 120);
        screenIds.put("com.mitavik.mobile.bcr.ui.view.activity.onboarding.OnboardingActivity", 121);
        screenIds.put("com.mitavik.mobile.bcr.ui.view.activity.recognition.PoorQualityActivity", 122);
        screenIds.put("com.mitavik.mobile.bcr.ui.view.activity.settings.SettingsActivity", 123);
        screenIds.put("com.mitavik.mobile.bcr.ui.view.activity.splash.SplashActivity", 124);
        screenIds.put("fI", 125);
        screenIds.put("II", 126);
        screenIds.put("LI", 127);
        screenIds.put("QI", 128);
        screenIds.put("TI", 129);
        // A new entry needs both a put here and a matching case in createScreen. An id of 200 or
        // more would be rejected by the partition check and fall through to instanceof_.
        screenIds.put("cK", 130);
    }

    /**
     * Resolves a provider for clazz by trying the registry path in createScreenForClass first.
     * Only a null result, for a class that is not listed or is outside partition 0, sends the
     * request on to instanceof_.
     */
    @Override
    public <T> VIa<T> if__2(
            Class<T> clazz
    ) {
        VIa provider = createScreenForClass(clazz);
        if (provider == null) {
            return instanceof_(clazz);
        }
        return provider;
    }

    /**
     * Returns null in two cases: the class name has no entry, or its id lies in another partition.
     * Otherwise it delegates to createScreen, so the caller receives a newly built provider each
     * time.
     */
    public final <T> VIa<T> createScreenForClass(
            Class<T> clazz
    ) {
        // clazz.getName() is the lookup key, so a class is found only under its binary name; a
        // simple name, or a canonical name that uses dots for nesting, would miss.
        Integer screenId = screenIds.get(clazz.getName());
        if (screenId == null) {
            // class is not presented in the registry
            return null;
        }

        // Integer division groups ids in blocks of 200. Id 130 gives 130 / 200 = 0 and passes,
        // while an id of 250 would give 1 and return null. Java truncates toward zero, so ids from
        // -199 to -1 also give 0 and reach createScreen, which has no case for them and returns
        // null.
        int partitionIndex = screenId / 200;
        if (partitionIndex != 0) {
            // class does not belong to this partition
            return null;
        }
        // Only ids from -199 to 199 get here, and within that range only 0 to 130 have a case.
        return createScreen(screenId);
    }

    /**
     * Builds a new provider for screenId on every call; nothing is cached. The cast to VIa<T> is
     * unchecked, so the match between T and the provider depends entirely on registerScreens
     * giving each class name the id of its own provider case.
     */
    public final <T> VIa<T> createScreen(
            int screenId
    ) {
        // The cases run from 0 to 130 with no gaps, matching registerScreens one for one; for
        // example, case 0 pairs with the key "il" and builds ilProvider.
        switch(screenId) {
            case 0: return (VIa<T>) new ilProvider();
            case 1: return (VIa<T>) new slProvider();
            case 2: return (VIa<T>) new BackupActivityProvider();
            case 3: return (VIa<T>) new ContactCardActivityProvider();
            case 4: return (VIa<T>) new nnProvider();
            case 5: return (VIa<T>) new YnProvider();
            case 6: return (VIa<T>) new uoProvider();
            case 7: return (VIa<T>) new xpProvider();
            case 8: return (VIa<T>) new zpProvider();
            case 9: return (VIa<T>) new EpProvider();
            case 10: return (VIa<T>) new GpProvider();
            case 11: return (VIa<T>) new QpProvider();
            case 12: return (VIa<T>) new WpProvider();
            case 13: return (VIa<T>) new dqProvider();
            case 14: return (VIa<T>) new gqProvider();
            case 15: return (VIa<T>) new CqProvider();
            case 16: return (VIa<T>) new EqProvider();
            case 17: return (VIa<T>) new LqProvider();
            case 18: return (VIa<T>) new NqProvider();
            case 19: return (VIa<T>) new TqProvider();
            case 20: return (VIa<T>) new YqProvider();
            case 21: return (VIa<T>) new _qProvider();
            case 22: return (VIa<T>) new crProvider();
            case 23: return (VIa<T>) new BrProvider();
            case 24: return (VIa<T>) new DrProvider();
            case 25: return (VIa<T>) new FrProvider();
            case 26: return (VIa<T>) new IrProvider();
            case 27: return (VIa<T>) new LrProvider();
            case 28: return (VIa<T>) new NrProvider();
            case 29: return (VIa<T>) new XrProvider();
            case 30: return (VIa<T>) new ZrProvider();
            case 31: return (VIa<T>) new esProvider();
            case 32: return (VIa<T>) new hsProvider();
            case 33: return (VIa<T>) new ksProvider();
            case 34: return (VIa<T>) new nsProvider();
            case 35: return (VIa<T>) new psProvider();
            case 36: return (VIa<T>) new ssProvider();
            case 37: return (VIa<T>) new wsProvider();
            case 38: return (VIa<T>) new MsProvider();
            case 39: return (VIa<T>) new ZsProvider();
            case 40: return (VIa<T>) new etProvider();
            case 41: return (VIa<T>) new htProvider();
            case 42: return (VIa<T>) new jtProvider();
            case 43: return (VIa<T>) new otProvider();
            case 44: return (VIa<T>) new qtProvider();
            case 45: return (VIa<T>) new vtProvider();
            case 46: return (VIa<T>) new EtProvider();
            case 47: return (VIa<T>) new HtProvider();
            case 48: return (VIa<T>) new NtProvider();
            case 49: return (VIa<T>) new QtProvider();
            case 50: return (VIa<T>) new StProvider();
            case 51: return (VIa<T>) new VtProvider();
            case 52: return (VIa<T>) new YtProvider();
            case 53: return (VIa<T>) new cuProvider();
            case 54: return (VIa<T>) new huProvider();
            case 55: return (VIa<T>) new puProvider();
            case 56: return (VIa<T>) new suProvider();
            case 57: return (VIa<T>) new wuProvider();
            case 58: return (VIa<T>) new yuProvider();
            case 59: return (VIa<T>) new OuProvider();
            case 60: return (VIa<T>) new QuProvider();
            case 61: return (VIa<T>) new TuProvider();
            case 62: return (VIa<T>) new WuProvider();
            case 63: return (VIa<T>) new avProvider();
            case 64: return (VIa<T>) new cvProvider();
            case 65: return (VIa<T>) new fvProvider();
            case 66: return (VIa<T>) new jvProvider();
            case 67: return (VIa<T>) new qvProvider();
            case 68: return (VIa<T>) new tvProvider();
            case 69: return (VIa<T>) new KvProvider();
            case 70: return (VIa<T>) new rwProvider();
            case 71: return (VIa<T>) new GwProvider();
            case 72: return (VIa<T>) new QwProvider();
            case 73: return (VIa<T>) new IxProvider();
            case 74: return (VIa<T>) new ayProvider();
            case 75: return (VIa<T>) new cyProvider();
            case 76: return (VIa<T>) new eyProvider();
            case 77: return (VIa<T>) new gyProvider();
            case 78: return (VIa<T>) new jyProvider();
            case 79: return (VIa<T>) new lyProvider();
            case 80: return (VIa<T>) new nyProvider();
            case 81: return (VIa<T>) new ryProvider();
            case 82: return (VIa<T>) new ryAProvider();
            case 83: return (VIa<T>) new tyProvider();
            case 84: return (VIa<T>) new vyProvider();
            case 85: return (VIa<T>) new ByProvider();
            case 86: return (VIa<T>) new FyProvider();
            case 87: return (VIa<T>) new LyProvider();
            case 88: return (VIa<T>) new OyProvider();
            case 89: return (VIa<T>) new RecognitionServiceProvider();
            case 90: return (VIa<T>) new OpenSystemCameraActivityProvider();
            case 91: return (VIa<T>) new AuthCloudOptionsActivityProvider();
            case 92: return (VIa<T>) new CloudOptionsActivityProvider();
            case 93: return (VIa<T>) new YAProvider();
            case 94: return (VIa<T>) new MBProvider();
            case 95: return (VIa<T>) new QBProvider();
            case 96: return (VIa<T>) new cCProvider();
            case 97: return (VIa<T>) new iCProvider();
            case 98: return (VIa<T>) new yCProvider();
            case 99: return (VIa<T>) new NCProvider();
            case 100: return (VIa<T>) new bDProvider();
            case 101: return (VIa<T>) new mDProvider();
            case 102: return (VIa<T>) new vDProvider();
            case 103: return (VIa<T>) new MDProvider();
            case 104: return (VIa<T>) new SDProvider();
            case 105: return (VIa<T>) new aEProvider();
            case 106: return (VIa<T>) new iEProvider();
            case 107: return (VIa<T>) new nEProvider();
            case 108: return (VIa<T>) new FEProvider();
            case 109: return (VIa<T>) new LEProvider();
            case 110: return (VIa<T>) new VEProvider();
            case 111: return (VIa<T>) new _EProvider();
            case 112: return (VIa<T>) new mFProvider();
            case 113: return (VIa<T>) new CFProvider();
            case 114: return (VIa<T>) new GFProvider();
            case 115: return (VIa<T>) new IFProvider();
            case 116: return (VIa<T>) new LFProvider();
            case 117: return (VIa<T>) new XFProvider();
            case 118: return (VIa<T>) new gGProvider();
            case 119: return (VIa<T>) new CameraActivityProvider();
            case 120: return (VIa<T>) new MigrationActivityProvider();
            case 121: return (VIa<T>) new OnboardingActivityProvider();
            case 122: return (VIa<T>) new PoorQualityActivityProvider();
            case 123: return (VIa<T>) new SettingsActivityProvider();
            case 124: return (VIa<T>) new SplashActivityProvider();
            case 125: return (VIa<T>) new fIProvider();
            case 126: return (VIa<T>) new IIProvider();
            case 127: return (VIa<T>) new LIProvider();
            case 128: return (VIa<T>) new QIProvider();
            case 129: return (VIa<T>) new TIProvider();
            case 130: return (VIa<T>) new cKProvider();
        }
        // Reached for any id without a case, such as 131 or a negative number.
        // createScreenForClass passes this null on, and if__2 then falls back to instanceof_.
        return null;
    }
}
