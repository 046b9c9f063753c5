/*
 * Checks SHA256withRSA signatures with a public key built from an XML key embedded in the class.
 * Each new instance parses that XML with a DOM parser, reads the Modulus and Exponent text through
 * XPath, decodes both from Base64 into unsigned big integers, and builds an RSA PublicKey through
 * KeyFactory. IsValidSignature then signs the UTF-8 bytes of the data with SHA-256 and checks them
 * against a Base64-decoded signature using that key.
 */
package com.mitavik.mobile.ocr4;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import android.util.Base64;

/**
 * Verifies SHA256withRSA signatures against the embedded RSA public key.
 */
public class RsaSignatureValidator {

    /**
     * XML with Base64 Modulus and Exponent elements under RSAKeyValue, the paths the two read
     * methods query.
     */
    public static final String RsaXmlPublicKey =
            "<RSAKeyValue><Modulus>zEhxavJUWpzhdm88m2Te7nYUHDDifsszR+M58VkgdT0UyhnmhrPAXkf/MZp02NdBZerNHfsBzc" +
            "CLTzcnk5A7yqQCtdHblM6NNvVzPd2VpSINWmX8JAAr+SB9Ti1wdZDmMTOT6W8IoWUJrPIR2tY32NBSOGDl1oVpH+JcSo1dG6/dXUYok" +
            "4mKXMmA9bEGY9z0IXCzyQbSRAcpOV3PWmcr6WNKPcDWpNVmFUzBAyq338CFf49gLaxQT2vqDFznJp+6185J5S02L0Qm7FDMpCc5qfLsnd" +
            "iHiFwJWl3lm1Iv6hHopucMRxXA4zes3ZuSMsAQw7R+melr+6C5WMqiT/ktcw==</Modulus><Exponent>AQAB</Exponent></RSAKeyVa" +
            "lue>";

    /**
     * Set once by the constructor and used by every later verification.
     */
    public PublicKey publicKey;

    public RsaSignatureValidator() throws ParserConfigurationException, NoSuchAlgorithmException,
            IOException, XPathExpressionException, SAXException, InvalidKeySpecException {
        this.publicKey = loadPublicKey();
    }

    public static PublicKey loadPublicKey() throws IOException, SAXException, ParserConfigurationException, XPathExpressionException, NoSuchAlgorithmException, InvalidKeySpecException {
        Document doc = parseXMLString(RsaXmlPublicKey);
        XPath xpath = XPathFactory.newInstance().newXPath();

        BigInteger modulus = readKeyModulus(doc, xpath);
        BigInteger exponent = readKeyExponent(doc, xpath);

        PublicKey result = null;
        // The key is built only when both components were read; otherwise the method returns null.
        if (modulus != null && exponent != null) {
            RSAPublicKeySpec spec = new RSAPublicKeySpec(modulus, exponent);
            result = KeyFactory.getInstance("RSA").generatePublic(spec);
        }

        return result;
    }

    public static Document parseXMLString(String xmlString) throws ParserConfigurationException, IOException, SAXException {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        try {
            // Rejecting DOCTYPE declarations stops the parser from processing DTDs or external
            // entities.
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // Not every parser implementation supports this feature.
        }
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        // The text is encoded as UTF-8 explicitly, so the result does not depend on the platform
        // default charset.
        InputStream i = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
        return dBuilder.parse(i);
    }

    public static BigInteger readKeyExponent(Document doc, XPath xpath) throws XPathExpressionException {
        String exponentText = xpath.compile("/RSAKeyValue/Exponent").evaluate(doc);
        if(exponentText == null) {
            return null;
        } else {
            byte[] exponentBytes = Base64.decode(exponentText, 0);
            // Signum 1 reads the bytes as an unsigned magnitude, so a leading byte such as 0x80
            // gives 128, not -128.
            return new BigInteger(1, exponentBytes);
        }
    }

    public static BigInteger readKeyModulus(Document doc, XPath xpath) throws XPathExpressionException {
        String expression = xpath.compile("/RSAKeyValue/Modulus").evaluate(doc);
        if(expression == null) {
            return null;
        } else {
            byte[] modulusBytes = Base64.decode(expression, 0);
            // Decoded the same way as the exponent, with flag 0 (Base64.DEFAULT) and signum 1.
            return new BigInteger(1, modulusBytes);
        }
    }

    public boolean IsValidSignature(String data, String signature)
            throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException, SignatureException {
        boolean result = false;

        // A new Signature object is made on each call, so calls share no verifier state.
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initVerify(this.publicKey);
        // The data must be hashed as the same UTF-8 bytes that were signed, or verification fails.
        byte[] dataToVerify = data.getBytes("UTF-8");
        sig.update(dataToVerify);
        byte[] signatureBytes = Base64.decode(signature, 0);

        // Returns false for a signature that does not match; improperly encoded signature bytes
        // can throw SignatureException instead.
        result = sig.verify(signatureBytes);

        return result;
    }
}
