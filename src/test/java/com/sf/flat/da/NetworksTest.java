/*
 * Runs the same checks on the other ad networks through DAManager. Each network id is initialised
 * and plays a splash that ends by itself after 5 s. It then preloads a reward video and plays it
 * to its 15 s reward before the dialog is closed. The file also checks which ad types each network
 * rejects, and that the enable toggles change the JSON id list returned by getList.
 */
package com.sf.flat.da;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sf.flat.AppTest;

import org.json.JSONArray;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class NetworksTest extends AppTest {

    /** A splash to its end and a reward video to its reward, on one network. */
    private void playsSplashAndReward(int sdkId) {
        startGame();
        DAManager da = DAManager.getInstance();
        da.doInitEx(activity, sdkId, 10, -1, null, null);
        Recorder splash = new Recorder();
        // The splash plays with no preload; idle(5000) covers its full length, after which it
        // closes with code 2.
        da.play(sdkId, 4, "splash", splash, null, 0, 0, false);
        idle(5000);
        assertEquals(Arrays.asList("show", "close 2 "), splash.events);

        Recorder preload = new Recorder();
        Recorder play = new Recorder();
        da.preload(sdkId, 5, "reward", preload, null, 30);
        idle(0);
        assertTrue(da.isPreload(sdkId, 5, "reward"));
        da.play(sdkId, 5, "reward", play, null, 0, 30, true);
        // 15 s lets the reward be granted before the dialog is closed, so the close reports code
        // 2.
        idle(15000);
        closeAdDialog();
        assertEquals(Arrays.asList("load"), preload.events);
        assertEquals(Arrays.asList("show", "close 2 "), play.events);
    }

    @Test
    public void csj() {
        playsSplashAndReward(1);
    }

    @Test
    public void mintegral() {
        playsSplashAndReward(8);
    }

    @Test
    public void sigmob() {
        playsSplashAndReward(12);
    }

    @Test
    public void kuaishou() {
        playsSplashAndReward(13);
    }

    @Test
    public void typesANetworkLacksAreNotSupported() {
        startGame();
        Recorder recorder = new Recorder();
        // Network 12 has no banner (type 2) and 13 no express (type 10); 8 supports type 5, but an
        // empty code id fails at load.
        DAManager.getInstance().preload(12, 2, "banner", recorder, null, 0);
        DAManager.getInstance().play(13, 10, "express", recorder, null, 0, 0, false);
        DAManager.getInstance().preload(8, 5, "", recorder, null, 0);
        idle(0);
        assertEquals(Arrays.asList("fail not support", "close 8 not support", "fail no ad for an empty code id"), recorder.events);
    }

    @Test
    public void togglesMatchTheList() throws Exception {
        startGame();
        DAManager da = DAManager.getInstance();
        // With every network enabled the list holds 1, 4, 8, 12 and 13; comparing sets ignores
        // order.
        assertEquals(new HashSet<>(Arrays.asList(1, 4, 8, 12, 13)), ids(da.getList()));
        da.enSigmob(false);
        da.enCSJ(false);
        assertEquals(new HashSet<>(Arrays.asList(4, 8, 13)), ids(da.getList()));
        da.enSigmob(true);
        assertEquals(new HashSet<>(Arrays.asList(4, 8, 12, 13)), ids(da.getList()));
    }

    private static Set<Integer> ids(String list) throws Exception {
        // getList returns a JSON array of ints, read here into a set.
        JSONArray array = new JSONArray(list);
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < array.length(); i++) ids.add(array.getInt(i));
        return ids;
    }
}
