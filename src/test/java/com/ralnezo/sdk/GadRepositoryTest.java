/*
 * Robolectric tests of GadRepository against AdServer. They cover the ad list and its point unit,
 * joining and completing with the local lists that follow, mission uploads, inquiries, log-style
 * calls, local state reread by a new repository, and the answers when the server is down. Every
 * repository call returns LiveData, and await idles the main looper until the first value arrives.
 * setUp gives each test a fresh uid from System.nanoTime, so no two tests share a user.
 */
package com.ralnezo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import androidx.lifecycle.LiveData;

import com.ralnezo.sdk.model.AdvertisementsResponse;
import com.ralnezo.sdk.model.JoinResponse;
import com.ralnezo.sdk.model.MissionResponse;
import com.ralnezo.sdk.model.RewardResponse;
import com.ralnezo.sdk.repo.GadRepository;
import com.ralnezo.sdk.viewmodel.GadListViewModel;
import com.ralnezo.sdk.viewmodel.GadPerformViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import adserver.AdServer;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSink;

@RunWith(RobolectricTestRunner.class)
public class GadRepositoryTest {
    private Application app;
    private GadRepository repo;
    private String uid;

    /** Waits for the first value the LiveData posts, as an observer on the main thread sees it. */
    public static <T> T await(LiveData<T> data) throws InterruptedException {
        // box[1] marks that a value arrived, because the value itself may be null; box[0] holds
        // that value.
        Object[] box = new Object[2];
        // observeForever needs no lifecycle owner; the observer stays attached after the first
        // value.
        data.observeForever(value -> {
            box[0] = value;
            box[1] = Boolean.TRUE;
        });
        // Polls for up to ten seconds, idling every 10 ms; values posted to the main thread are
        // delivered only when the Robolectric main looper is idled.
        for (long end = System.currentTimeMillis() + 10000; box[1] == null && System.currentTimeMillis() < end; Thread.sleep(10))
            shadowOf(Looper.getMainLooper()).idle();
        // A timeout fails with "no answer"; a null value that did arrive passes, and null is
        // returned.
        assertNotNull("no answer", box[1]);
        @SuppressWarnings("unchecked") T value = (T) box[0];
        return value;
    }

    /**
     * Shared with the other test classes: it starts the server, sets a fixed ANDROID_ID and calls
     * Gad.init. Calling Gad.init again points the repository already held at the new media key and
     * user, as adListKeepsThePointUnitOnlyOnCodeZero relies on.
     */
    public static Application initGad(String mediaKey, String uid) throws IOException {
        AdServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID gives every run the same device value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Gad.init(app, mediaKey, uid, false);
        return app;
    }

    @Before
    public void setUp() throws IOException {
        uid = "user-" + System.nanoTime();
        app = initGad("media-1", uid);
        repo = Gad.getRepository();
    }

    /**
     * Every upload is a form part named "files" with the file name shot.jpg.
     */
    private static MultipartBody.Part file(RequestBody body) {
        return MultipartBody.Part.createFormData("files", "shot.jpg", body);
    }

    @Test
    public void adListKeepsThePointUnitOnlyOnCodeZero() throws Exception {
        // The list is loaded through GadListViewModel; the point unit it stored is then read from
        // the same repository.
        AdvertisementsResponse list = await(new GadListViewModel(app).getAdvertisements());
        assertEquals(0, list.getCode());
        assertEquals(3, list.getItems().size());
        assertEquals("P", repo.getPointUnit());
        assertEquals("Answer a short survey", await(repo.getAdvertisement("ad-survey")).getAdvertisement().getTitle());
        // An unknown key answers code 20.
        assertEquals(20, await(repo.getAdvertisement("nothing")).getCode());

        // After re-init with an unknown media key, the list answers code 10, and the point unit
        // "P" kept from the earlier code-0 answer stays.
        Gad.init(app, "unknown-media", uid, false);
        assertEquals(10, await(repo.getAdvertisements()).getCode());
        assertEquals("P", repo.getPointUnit());
    }

    @Test
    public void joinCompleteAndTheListsFollow() throws Exception {
        // A code-0 join adds the key to the local join list but not to the complete list.
        JoinResponse join = await(repo.checkJoin("ad-install", "F", null));
        assertEquals(0, join.getCode());
        assertTrue(repo.getLocalJoinList().getValue().contains("ad-install"));
        assertFalse(repo.getLocalCompleteList().getValue().contains("ad-install"));
        // Clicking ad-survey before it is joined answers code 30.
        assertEquals(30, await(repo.action("ad-survey", "click")).getCode());

        // Completion goes through GadPerformViewModel; code 0 adds the key to the complete list
        // and records the participation id "p-ad-install-" plus the uid.
        RewardResponse complete = await(new GadPerformViewModel(app).requestComplete("ad-install", "install"));
        assertEquals(0, complete.getCode());
        assertTrue(repo.getLocalCompleteList().getValue().contains("ad-install"));
        assertEquals(Collections.singletonList("p-ad-install-" + uid), repo.getLocalParticipationList().getValue());
        // Completing the same ad again answers 31.
        assertEquals(31, await(repo.requestComplete("ad-install", "install")).getCode());

        // a second join: code 22 keeps the participation, status 1 marks complete
        JoinResponse again = await(repo.checkJoin("ad-install", "F", null));
        assertEquals(22, again.getCode());
        assertEquals(1, again.getJoin().getStatus());
        // The repeat join of the uncompleted ad-survey also answers 22 and records its
        // participation, yet leaves it out of the complete list.
        await(repo.checkJoin("ad-survey", "F", null));
        assertEquals(22, await(repo.checkJoin("ad-survey", "F", null)).getCode());
        assertTrue(repo.getLocalParticipationList().getValue().contains("p-ad-survey-" + uid));
        assertFalse(repo.getLocalCompleteList().getValue().contains("ad-survey"));
        // Once ad-survey is joined, the click that answered 30 now answers 0.
        assertEquals(0, await(repo.action("ad-survey", "click")).getCode());

        // Two joined ads give two join-list items.
        assertEquals(2, await(repo.getJoinList()).getItems().size());
        // After clearLocalHistory and a rewards fetch whose first reward is 100 points, the
        // complete list holds exactly ad-install.
        repo.clearLocalHistory();
        assertEquals(100, await(repo.getRewards()).getItems().get(0).getPoint());
        assertEquals(Collections.singletonList("ad-install"), repo.getLocalCompleteList().getValue());
    }

    @Test
    public void missionWithFilesIsInProgressAndABrokenPipeNamesTheAttachment() throws Exception {
        // Two parts of three bytes each; the server's message counts the parts.
        MultipartBody.Part shot = file(RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1, 2, 3}));
        MissionResponse mission = await(repo.submitMission("ad-mission", "id-1", "done", new MultipartBody.Part[]{shot, shot}));
        assertEquals("2 files received", mission.getMessage());
        // A successful upload marks the ad as in progress locally, and getMissions lists it first.
        assertTrue(repo.getLocalMissionList().getValue().contains("ad-mission"));
        assertEquals("ad-mission", await(repo.getMissions()).getItems().get(0).getAdvertisement().getKey());

        // writeTo throws IOException "Broken pipe", the error a write to a closed connection
        // raises.
        RequestBody tooLarge = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("image/jpeg");
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                throw new IOException("Broken pipe");
            }
        };
        MissionResponse broken = await(repo.submitMission("ad-survey", "id-2", "done", new MultipartBody.Part[]{file(tooLarge)}));
        // The repository turns this failure into a fixed message naming the attachment, not null,
        // and records no mission for the ad.
        assertEquals("첨부파일 용량을 초과하지 않았는지 다시 확인 바랍니다.", broken.getMessage());
        assertFalse(repo.getLocalMissionList().getValue().contains("ad-survey"));
    }

    @Test
    public void inquiryWithAndWithoutAFileGivesAnInquiryOnlyOnCodeZero() throws Exception {
        // Text alone, or text with one file, gives a non-null inquiry; empty text gives null.
        assertNotNull(await(repo.inquire("ad-install", "no reward yet", null)));
        assertNotNull(await(repo.inquire("ad-install", "screenshot attached", file(RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1})))));
        assertNull(await(repo.inquire("ad-install", "", null)));
    }

    @Test
    public void shownLogPrepareSetupAndScriptAnswer() throws Exception {
        // Publishing a known ad answers 0; an unknown key answers 20, just as getAdvertisement
        // does.
        assertEquals(0, await(repo.publishAdvertisement("ad-survey")).getCode());
        assertEquals(20, await(repo.publishAdvertisement("nothing")).getCode());
        assertEquals(0, await(repo.log("opened")).getCode());
        assertEquals(0, await(repo.prepare()).getCode());
        assertEquals(0, await(repo.setup()).getCode());
        // getScript takes a full URL, here the server's script path for ad-survey on
        // AdServer.PORT.
        assertEquals(0, await(repo.getScript("http://127.0.0.1:" + AdServer.PORT + "/gad/script?key=ad-survey")).getCode());
    }

    @Test
    public void localStateSurvivesARestart() throws Exception {
        // Writes every kind of local state; a new GadRepository initialised with the same app,
        // media key and uid must then read it back.
        repo.hideAdvertisement("ad-1");
        repo.completeLocally("ad-2");
        repo.missionInProgress("ad-3");
        repo.missionInProgress("ad-4");
        // resetMissionProgress removes ad-3 only, so ad-4 stays.
        repo.resetMissionProgress("ad-3");
        repo.addParticipation("p-1");
        repo.setAccount("me@example.com");
        repo.setMode(app, "review");
        repo.setUserInfo("M", 30);
        // setUserInfo is checked only in memory through getTarget; the restarted repository does
        // not check it.
        assertEquals(30, repo.getTarget().age);

        // A new instance, not Gad.getRepository(), so only stored state can supply these values.
        GadRepository restarted = new GadRepository();
        restarted.init(app, "media-1", uid, false);
        assertEquals(Collections.singletonList("ad-1"), restarted.getHiddenList().getValue());
        assertEquals(Collections.singletonList("ad-2"), restarted.getLocalCompleteList().getValue());
        assertEquals(Collections.singletonList("ad-4"), restarted.getLocalMissionList().getValue());
        assertEquals(Collections.singletonList("p-1"), restarted.getLocalParticipationList().getValue());
        assertEquals("me@example.com", restarted.getAccount());
        assertEquals("review", restarted.getMode());

        // Clearing the hidden list is stored too, and it leaves the complete list unchanged.
        restarted.clearHiddenList();
        GadRepository again = new GadRepository();
        again.init(app, "media-1", uid, false);
        assertTrue(again.getHiddenList().getValue().isEmpty());
        assertEquals(Arrays.asList("ad-2"), again.getLocalCompleteList().getValue());
    }

    @Test
    public void serverDownGivesNullsAndRecordsNothing() throws Exception {
        // With the server stopped, each call answers null instead of a response carrying an error
        // code; finally starts the server again so later tests have one.
        AdServer.stop();
        try {
            assertNull(await(repo.getAdvertisements()));
            assertNull(await(repo.checkJoin("ad-install", "F", null)));
            // A failed join leaves the local join list empty.
            assertTrue(repo.getLocalJoinList().getValue().isEmpty());
            assertNull(await(repo.submitMission("ad-mission", "id", "done", new MultipartBody.Part[]{file(RequestBody.create(null, new byte[1]))})));
            assertNull(await(repo.inquire("ad-install", "text", null)));
            assertNull(await(repo.getRewards()));
        } finally {
            AdServer.start();
        }
    }
}
