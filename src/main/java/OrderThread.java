import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class OrderThread extends Thread {
    public final void run() {
        ActivationData.activated = true;
        InputStream in = null;
        HttpConnection hc = null;

        try {
            StringBuffer sb = new StringBuffer(1000);
            sb.append(ActivationData.text);
            sb.append("/bizcontrol/OrderSingleGame?sender=");
            sb.append(ActivationData.title);
            sb.append("");
            sb.append(ActivationData.summary);
            sb.append("&cpServiceId=");
            sb.append(ActivationData.priceCode);
            sb.append("&channelId=");
            sb.append(ActivationData.detail);

            hc = (HttpConnection) Connector.open(sb.toString());
            hc.setRequestProperty("X-Online-Host", "");
            hc.setRequestProperty("Accept", "*/*");

            if (hc.getResponseCode() == HttpConnection.HTTP_OK) {
                in = hc.openInputStream();
                int ch;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                while ((ch = in.read()) != -1) {
                    baos.write(ch);
                }

                in.close();
                baos.close();
                String response = baos.toString();
                ActivationData.index = TextWrapper.parseIntAfter(response, "status=");

                if (ActivationData.index == 1300) {
                    ActivationData.recordData[0] = 2;
                } else if (ActivationData.index == 1301) {
                    ActivationData.recordData[0] = 1;
                } else {
                    ActivationData.recordData[0] = 0;
                }

                ActivationData.mode = (ActivationData.index == 1300 || ActivationData.index == 1301) ? 6 : 7;
                ActivationData.saveData();
                ActivationData.activated = false;
            }
        } catch (Exception ex) {
            ActivationData.activated = false;
            ActivationData.mode = 7;
            ex.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (Exception ex) {
            }

            try {
                hc.close();
            } catch (Exception ex) {
            }
        }
    }
}
