/*
 * Robolectric tests of the ranking tab, which is tab 3 of MainActivity in TabsTest.openTab,
 * against the stub servers. Row order depends on the server's data, so the helpers position and
 * row look rows up by user name. The tests cover a guest's header and default avatar, a signed-in
 * user's rank after passing unit 1 and uploading an avatar, and a reload by pulling the list.
 * Native graphics mode is used so that pixels of the loaded avatar bitmap can be read.
 */
package com.zenrito.satxbs.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.TestSupport;
import com.zenrito.satxbs.db.UserCenter;
import com.zenrito.satxbs.net.bean.Rank;
import com.zenrito.satxbs.net.retrofit.RetrofitWrapper;
import com.zenrito.satxbs.net.service.ApiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ranking tab: users by the units their tests unlocked, and the caller's own line. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RankFragmentTest {

    /**
     * Reports a test of list 1, sublist 1 with an empty result list (%5B%5D is the URL encoding of
     * "[]"). After this call the user's unlocked count reads 1.
     */
    private static final String PASS_UNIT_1 =
            "mod=BNHighFrequencyTest&act=high_frequency_words_test_feedback&list=1&sublist=1&result=%5B%5D";

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The list's position of the user of that name. */
    private static int position(ListView list, String uname) {
        // A linear scan over the adapter's items. It throws an AssertionError naming the user when
        // no row matches, so a missing user fails the test with a clear message.
        for (int i = 0; i < list.getCount(); i++) {
            if (((Rank.Data.RankItem) list.getItemAtPosition(i)).getUname().equals(uname)) {
                return i;
            }
        }
        throw new AssertionError("no row of " + uname);
    }

    /** The list's row of the user of that name. */
    private static Rank.Data.RankItem row(View page, String uname) {
        ListView list = (ListView) page.findViewById(R.id.content_view);
        // Returns the adapter's data item, not its view, so the unit and rank fields can be
        // compared as strings.
        return (Rank.Data.RankItem) list.getItemAtPosition(position(list, uname));
    }

    @Test
    public void aGuestSeesTheRankingAndIsAskedToSignIn() {
        TestSupport.startServers();
        // nanoTime modulo 10000 gives a four-digit suffix, for example "Plain4821", so the name is
        // unlikely to match another user the servers hold.
        String plain = "Plain" + System.nanoTime() % 10000;
        TestSupport.newUser("pw1234", plain); // a user with no avatar
        View page = TabsTest.openTab(3);
        // The header text is empty until the ranking has loaded, which is the signal to wait for.
        TestSupport.waitUntil("the ranking", () -> text(page, R.id.tv_uname).length() > 0);
        assertEquals("请先登录", text(page, R.id.tv_uname));
        assertEquals("单元解锁数量：0", text(page, R.id.tv_urank));
        assertTrue(page.findViewById(R.id.pao_ma_deng).isShown());
        assertTrue(text(page, R.id.pao_ma_deng).contains("通过单元测试即可解锁下一单元"));
        // Lily's seed results passed units 1 and 2 of group 1: units 2 and 3 are open.
        assertEquals("2", row(page, "Lily").getUnit());
        assertTrue(TestSupport.screenText(page.findViewById(R.id.content_view)).contains("单元解锁数量："));
        ListView list = (ListView) page.findViewById(R.id.content_view);
        // The row view is built straight from the adapter instead of taken from the list's
        // children, so the check works even when the row lies off screen.
        ImageView avatar = list.getAdapter().getView(position(list, plain), null, list).findViewById(R.id.user_logo);
        // A user without an avatar gets the bundled icon_avatar resource.
        assertEquals(R.drawable.icon_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aSignedInUserSeesTheirRankUnitsAndAvatar() throws Exception {
        TestSupport.startServers();
        String name = "Rank" + System.nanoTime() % 10000;
        TestSupport.signIn(TestSupport.newUser("pw1234", name), "pw1234");
        TabsTest.call(PASS_UNIT_1);
        // Index i from 0 to 63 covers the 8 by 8 image as x = i % 8 and y = i / 8. For example, i
        // 9 paints pixel (1, 1), so the whole image has one colour.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64; i++) {
            image.setRGB(i % 8, i / 8, 0x12ab34);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Uploads the PNG through the app's own ApiService, and execute() makes the call
        // synchronous, so the avatar is stored before the tab opens.
        RetrofitWrapper.getInstance().create(ApiService.class).updataAvatar(
                RequestBody.create(MediaType.parse("image/png"), png.toByteArray()), "api", "User", "upload_avatar",
                UserCenter.getInstance().getUser().getOauth_token(),
                UserCenter.getInstance().getUser().getOauth_token_secret()).execute();

        View page = TabsTest.openTab(3);
        // The header switches to "我的排名：" only once the signed-in user's rank has arrived.
        TestSupport.waitUntil("the ranking", () -> text(page, R.id.tv_uname).startsWith("我的排名："));
        Rank.Data.RankItem mine = row(page, name);
        assertEquals("1", mine.getUnit());
        assertEquals("我的排名：" + mine.getRank(), text(page, R.id.tv_uname));
        assertEquals("单元解锁数量：1", text(page, R.id.tv_urank));
        // Lily has more units unlocked (2) than this user (1), so her rank number must be smaller.
        assertTrue(Integer.parseInt(row(page, "Lily").getRank()) < Integer.parseInt(mine.getRank()));
        ImageView logo = (ImageView) page.findViewById(R.id.user_logo);
        // Masking with 0xffffff drops the alpha byte, so only the RGB of the first pixel is
        // compared with the uploaded colour. A match proves the shown image is the uploaded
        // avatar, not the default icon.
        TestSupport.waitUntil("the avatar", () -> logo.getDrawable() instanceof BitmapDrawable
                && (((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(0, 0) & 0xffffff) == 0x12ab34);
    }

    @Test
    public void pullingTheListDownReloadsTheRanking() throws Exception {
        TestSupport.startServers();
        TestSupport.signIn(TestSupport.newUser("pw1234", "Puller"), "pw1234");
        View page = TabsTest.openTab(3);
        TestSupport.waitUntil("the ranking", () -> text(page, R.id.tv_urank).length() > 0);
        assertEquals("单元解锁数量：0", text(page, R.id.tv_urank));

        // The unit is passed after the tab has loaded, so the header keeps showing 0 until the
        // pull reloads it.
        TabsTest.call(PASS_UNIT_1);
        View layout = page.findViewById(R.id.refresh_view);
        TestSupport.pull(layout);
        TestSupport.waitUntil("the reloaded ranking", () -> text(page, R.id.tv_urank).equals("单元解锁数量：1"));
        // The refresh layout shows its success text once the reload has finished.
        assertTrue(TestSupport.screenText(page).contains("刷新成功"));
    }
}
