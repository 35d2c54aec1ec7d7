// Stand-in backend: the page the app's start links to (the user agreement and privacy policy).
package stub.server;

/**
 * /agreement.html: the agreement page that the welcome screen's agreement dialog opens
 * (org_url + org_url_agreement).
 */
public class StartArea implements Area {

    @Override
    public void register(StubServer s) {
        s.on("/agreement.html", c -> Reply.text(200, "text/html; charset=utf-8",
                "<html><head><meta charset=\"utf-8\"/><title>用户协议和隐私政策</title></head><body>"
                        + "<h1>用户协议和隐私政策</h1>"
                        + "<p>本协议说明我们如何收集、使用和保护您的个人信息。</p>"
                        + "<h2>我们收集的信息</h2><p>设备信息、您主动提供的手机号和账号绑定信息，用于登录、查券和计算返利。</p>"
                        + "<h2>信息的使用</h2><p>仅用于为您提供领券、返利和提现服务，不会出售您的个人信息。</p>"
                        + "<h2>您的权利</h2><p>您可以随时查看、修改或注销您的账号。</p>"
                        + "</body></html>"));
    }
}
