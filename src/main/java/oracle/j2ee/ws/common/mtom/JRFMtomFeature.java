package oracle.j2ee.ws.common.mtom;

import javax.xml.ws.WebServiceFeature;

/**
 * MTOM as an attached policy asks for it: binary content at or above the threshold (bytes) is
 * sent as an XOP attachment.
 */
public class JRFMtomFeature extends WebServiceFeature {
  public static final String ID = "oracle.j2ee.ws.common.mtom.JRFMtomFeature";
  private final int threshold;

  public JRFMtomFeature(boolean enabled, int threshold) {
    this.enabled = enabled;
    this.threshold = threshold;
  }

  @Override
  public String getID() {
    return ID;
  }

  public int getThreshold() {
    return threshold;
  }
}
