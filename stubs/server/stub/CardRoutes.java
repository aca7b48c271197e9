// Request types of the card-reader pages that the middleware stand-in answers (added to its routes
// by the constructor): 解密卡号, asked by the bank-card-number page (qd_getCardNoAndEQDeviceNo).
package stub;

import org.json.JSONObject;

final class CardRoutes {

    private CardRoutes() {
    }

    static void register(MiddlewareServer s) {
        // schema personal. @磁道信息 is track data of a reader whose keys the server holds (it does not
        // say which reader, so each known key is tried); 卡号 is the card number: the track-2 text
        // before its separator, '=' or, in the hex form, 'D'.
        s.route("解密卡号", req -> {
            if (req.optString("@商户编号").isEmpty() || req.optString("@商户访问凭证").isEmpty()) {
                throw new MiddlewareServer.Fail("缺少商户编号或访问凭证");
            }
            String track = req.optString("@磁道信息");
            for (String[] k : s.deviceKeys.values()) {
                try {
                    String card = MiddlewareServer.decrypt(k[0], track).split("[=D]", 2)[0].trim();
                    if (card.matches("\\d{12,19}")) {
                        return new JSONObject().put("卡号", card);
                    }
                } catch (Exception wrongKey) {
                    // not this reader's data
                }
            }
            throw new MiddlewareServer.Fail("磁道信息无法解密");
        });
    }
}
