// Stand-in backend: the update check (UpdateManager through the app's update_url).
package stub.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <ul>
 * <li>/update/checkVersion.json (version_code: the installed version): data = the newest version
 * the server knows, {version_code, version_name, des, download_url}: the published release when it
 * is newer than the version asked about, else the version asked about itself (nothing newer);</li>
 * <li>/stub/release.json (version_code, version_name, des, download_url; stand-in only): publishes
 * a release of the app; version_code 0 withdraws it.</li>
 * </ul>
 * No release is published at start, so every installed version is the newest.
 */
public class UpdateArea implements Area {

    private Map<String, Object> release;

    @Override
    public void register(StubServer s) {
        s.on("/update/checkVersion.json", this::check);
        s.on("/stub/release.json", this::publish);
    }

    private Reply check(Call c) {
        Integer asked = number(c.param("version_code"));
        if (asked == null) {
            return Reply.fail("缺少版本号");
        }
        if (release != null && (Integer) release.get("version_code") > asked) {
            return Reply.ok(release, "发现新版本");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("version_code", asked);
        data.put("version_name", "");
        data.put("des", "");
        data.put("download_url", "");
        return Reply.ok(data, "已是最新版本");
    }

    private Reply publish(Call c) {
        Integer code = number(c.param("version_code"));
        if (code == null) {
            return Reply.fail("缺少版本号");
        }
        if (code <= 0) {
            release = null;
            return Reply.ok(null, "已撤回");
        }
        if (!c.has("version_name") || !c.has("download_url")) {
            return Reply.fail("缺少版本名或下载地址");
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("version_code", code);
        r.put("version_name", c.param("version_name"));
        r.put("des", c.param("des", ""));
        r.put("download_url", c.param("download_url"));
        release = r;
        return Reply.ok(r);
    }

    private static Integer number(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
