// Stand-in backend: seed entries whose sale time window is closed now (StartEndTimeFilter hides them in the app).
package stub.server;

/**
 * Adds to list "banner" a promotion whose window ended ("banner_ended") next to the seeded
 * banners whose window is open, so the app's time-window filter has an entry to hide. No paths.
 */
public class EntryWindowArea implements Area {

    @Override
    public void register(StubServer s) {
        if (State.get().findEntry("banner_ended") != null) {
            return;
        }
        String base = StubServer.baseUrl();
        EntryRecord ended = new EntryRecord("banner_ended", "双十一预售", base + "/image/bannerended_750x300.png")
                .activity("com.lf.view.tools.activity.WebActivity")
                .extra("url", base + "/page/banner_ended.html").extra("title", "双十一预售")
                .filter("saleTime", "[{\"startDay\":\"2020/11/01 00:00:00\",\"endDay\":\"2020/11/11 23:59:59\"}]");
        State.get().addEntry("banner", ended);
    }
}
