/*
 * Loads the game's fee config from an XML asset and derives package codes. read takes the root
 * element's package, game and comma-separated channels attributes, then turns every fee element
 * into a FeePoint keyed by its key attribute. packageCode hashes a name into a 32-digit hex
 * string.
 */
package cn.egame.terminal.paysdk;

import android.content.Context;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class FeeConfigReader {
    private static final String FEE_CONFIG = "egame_fee.xml";

    // the fee config in assets, null when missing or unreadable
    static FeeConfig read(Context context) {
        try (InputStream configStream = context.getResources().getAssets().open(FEE_CONFIG)) {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(configStream).getDocumentElement();
            FeeConfig config = new FeeConfig();
            config.packageCode = root.getAttribute("package");
            config.gameName = root.getAttribute("game");
            // An empty or missing channels attribute splits to one empty string, parseInt throws,
            // and the whole config comes back null.
            for (String channel : root.getAttribute("channels").split(",")) {
                config.channels.add(Integer.parseInt(channel.trim()));
            }
            NodeList feeNodes = root.getElementsByTagName("fee");
            for (int i = 0; i < feeNodes.getLength(); i++) {
                Element feeNode = (Element) feeNodes.item(i);
                FeePoint point = new FeePoint();
                point.toolsMoney = feeNode.getAttribute("toolsMoney");
                point.feeMoney = feeNode.getAttribute("feeMoney");
                point.price = feeNode.getAttribute("price");
                point.toolsName = feeNode.getAttribute("toolsName");
                // A repeated key keeps the last fee element's point.
                config.feePoints.put(feeNode.getAttribute("key"), point);
            }
            return config;
        } catch (Exception e) {
            return null;
        }
    }

    // the package code of a name: its MD5, in hex
    static String packageCode(String name) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(name.getBytes("UTF-8"));
            // %032x pads with zeros: a digest whose first byte is 0x0a would otherwise print as
            // only 31 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }
}
