package com.obdaro.paywall.support.iservices;

import com.obdaro.paywall.internal.BasePaywallUser;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * A subscriber as iServices answers a sign-in or a re-check, in XML:
 * <pre>
 * &lt;AuthResponse&gt;&lt;Authorized&gt;true&lt;/Authorized&gt;&lt;OccupantID&gt;...&lt;/OccupantID&gt;
 * &lt;Name&gt;...&lt;/Name&gt;&lt;ErrorMessage&gt;...&lt;/ErrorMessage&gt;&lt;/AuthResponse&gt;
 * </pre>
 * The occupant id is both the user's id and token.
 */
public class User extends BasePaywallUser {
    private String occupantId;
    private String errorMessage;

    public static User readUserFromXMLStream(InputStream in) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        User user = new User();
        user.authorized = "true".equalsIgnoreCase(text(document, "Authorized"));
        user.occupantId = text(document, "OccupantID");
        user.name = text(document, "Name");
        user.errorMessage = text(document, "ErrorMessage");
        return user;
    }

    /**
     * Whether a re-check answer still authorizes the occupant; an unreadable answer doesn't.
     */
    public static boolean validUserAuth(InputStream in) {
        try {
            return readUserFromXMLStream(in).isAuthorized();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static String text(Document document, String tag) {
        NodeList nodes = document.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    @Override
    public String getId() {
        return occupantId;
    }

    @Override
    public String getAuthToken() {
        return occupantId;
    }

    public String getOccupantId() {
        return occupantId;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
