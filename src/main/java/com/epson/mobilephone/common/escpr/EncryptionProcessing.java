/*
 * Provides the crypto helpers used by the escpr code: AES-128 in CBC mode without padding over
 * Base64 strings, HMAC-SHA256, random IV and 10-byte id generation, and an ECDH key exchange on
 * NIST P-256. createECDHKeyPair hands out a PKCS#8 private key plus a 65-byte uncompressed public
 * point built by toUncompressedPoint. createSharedKey later takes that private key and a peer's
 * uncompressed point, rebuilds the peer key through decodeECPublicKey, and derives the 32-byte
 * secret. Most methods catch their exceptions and report failure as null or a one-byte {0} array,
 * so callers must check for those. Key and IV bytes pass through Utils.makeKeyBytes to get a fixed
 * 16-byte length.
 */
package com.epson.mobilephone.common.escpr;

import com.epson.sd.common.util.EpLog;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@SuppressWarnings("CatchMayIgnoreException")
class EncryptionProcessing {

    /**
     * 16 bytes is both the AES-128 key length and the AES block size, so keys and IVs are cut or
     * zero-padded to it.
     */
    private static final int ENCRYPT_KEY_BYTES = 16;
    private static final String ENCRYPT_ALGORITHM = "AES";
    private static final String ENCRYPT_METHOD_BASE = "AES/CBC/NoPadding";
    /**
     * With NoPadding the input to doFinal must be a multiple of 16 bytes, otherwise the cipher
     * throws and the methods below return null.
     */
    private static final String ENCRYPT_METHOD_O = "AES_128/CBC/NoPadding";

    //AES-CBC
    static String encode_AES128(String inDataBase64, String keyBase64, String ivBase64) {
        try {
            byte[] inData = Utils.getByteFromBase64String(inDataBase64);
            // A decoded key longer than 16 bytes keeps only its first 16; a shorter one is
            // zero-filled, e.g. 10 bytes gain 6 zero bytes.
            byte[] key = Utils.makeKeyBytes(ENCRYPT_KEY_BYTES, Utils.getByteFromBase64String(keyBase64));
            byte[] iv = Utils.makeKeyBytes(ENCRYPT_KEY_BYTES, Utils.getByteFromBase64String(ivBase64));

            //GeneratedKey
            SecretKeySpec skeySpec = new SecretKeySpec(key, ENCRYPT_ALGORITHM);
            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            //暗号化
            Cipher cipher = Cipher.getInstance(ENCRYPT_METHOD_O);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
            // Without padding the ciphertext has exactly the same length as inData.
            byte[] byteResult = cipher.doFinal(inData);

            EpLog.i("inData Length = " + inData.length);
            EpLog.i("byteResult Length = " + byteResult.length);
            return Base64.getEncoder().encodeToString(byteResult);

        } catch (Exception e) {
            // Bad Base64, a bad transformation or a wrong input length all end here, so a null
            // return is the only failure signal.
            EpLog.e(e.getMessage());
            return null;
        }
    }

    static String decode_AES128(String inDataBase64, String keyBase64, String ivBase64) {
        try {
            byte[] inData = Utils.getByteFromBase64String(inDataBase64);
            byte[] key = Utils.makeKeyBytes(ENCRYPT_KEY_BYTES, Utils.getByteFromBase64String(keyBase64));
            byte[] iv = Utils.makeKeyBytes(ENCRYPT_KEY_BYTES, Utils.getByteFromBase64String(ivBase64));

            //GeneratedKey
            SecretKeySpec skeySpec = new SecretKeySpec(key, ENCRYPT_ALGORITHM);
            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            //復号化
            Cipher cipher = Cipher.getInstance(ENCRYPT_METHOD_O);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
            byte[] byteResult = cipher.doFinal(inData);

            EpLog.i("inData Length = " + inData.length);
            EpLog.i("byteResult Length = " + byteResult.length);

            //バイトデータを文字列に変換.
            return Base64.getEncoder().encodeToString(byteResult);

        } catch (Exception e) {
            EpLog.e(e.getMessage());
            return null;
        }
    }

    /**
     * Returns the 32-byte HMAC-SHA256 of inData; on any failure, for example an empty key that
     * SecretKeySpec rejects, it returns the one-byte array {0}, which callers can tell apart by
     * its length.
     */
    static byte[] getHMacSha256(byte[] inData, byte[] hashKey) {
        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(hashKey,"HmacSHA256");
            sha256_HMAC.init(secret_key);

            return sha256_HMAC.doFinal(inData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new byte[] {0};
    }

    /**
     * 初期ベクタを生成する.
     *
     * @return 初期ベクタ(byte[])
     */
    static byte[] getInitialVector() {
        // Each call draws a fresh 16-byte IV, one AES block, from SecureRandom.
        SecureRandom secureRandom = new SecureRandom();
        byte[] initialVector = new byte[16];
        secureRandom.nextBytes(initialVector);
        return initialVector;
    }

    static byte[] generateInternalEngineId() {
        SecureRandom secureRandom = new SecureRandom();
        // Returns 10 random bytes, a new value on each call.
        byte[] engineId = new byte[10];
        secureRandom.nextBytes(engineId);
        return engineId;
    }

    /**
     * ECDHで使用する鍵ペアを生成する(NIST P-256)
     *
     * @return List<byte[]>{private<PKCS#8 DER>, public (not compressed X-Y coordinates, first octet is 0x04)
     */
    public static ArrayList<byte[]> createECDHKeyPair() {
        try {
            final ECGenParameterSpec ecGenSpec = new ECGenParameterSpec("secp256r1"); // NIST P-256
            final KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("EC");

            keyPairGen.initialize(ecGenSpec);
            final KeyPair keyPair = keyPairGen.generateKeyPair();
            if (keyPair != null) {
                // getEncoded gives the PKCS#8 DER form, which is the form createSharedKey parses
                // back with PKCS8EncodedKeySpec.
                byte[] priByteArray = keyPair.getPrivate().getEncoded();
                // The public key goes out as a 65-byte SEC1 uncompressed point, and
                // decodeECPublicKey reads the same layout.
                byte[] pubByteArray = toUncompressedPoint((ECPublicKey)keyPair.getPublic());
                ArrayList<byte[]> keys = new ArrayList<>();
                keys.add(priByteArray);
                keys.add(pubByteArray);
                return keys;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * ECDHの公開鍵からNon-Compressedポイントを生成
     *
     * @param publicKey ECDHの公開鍵
     * @return ECDHのNon-Compressedポイント
     */
    static byte[] toUncompressedPoint( final ECPublicKey publicKey ) {
        // The coordinate length is the curve order's bit length rounded up to whole bytes: for
        // P-256, (256 + 7) / 8 = 32, so encoded is 2 * 32 + 1 = 65 bytes.
        final int xyLength = ( publicKey.getParams().getOrder().bitLength() + 7 )/8;
        final byte state = 0x04;

        /* <pre>
            SEC1 2.3.3 Elliptic-Curve-Point-to-Octet-String Conversion
            0x04 || x || y (x, y はそれぞれ xyLength バイトにパディング)
        </pre> */

        final byte[] encoded = new byte[ 2 * xyLength + 1 ];
        int offset = 0;

        encoded[ offset++ ] = state;

        final byte[] x = publicKey.getW().getAffineX().toByteArray();
        // BigInteger.toByteArray is big-endian two's complement. A short value, with leading zero
        // bytes dropped, is right-aligned in its 32-byte slot. A value with its top bit set comes
        // back as 33 bytes with a leading 0 sign byte, which is skipped by copying from index 1.
        if( x.length <= xyLength ) {
            final int displacement = xyLength - x.length;
            System.arraycopy( x, 0, encoded, offset + displacement, x.length );
        } else if( x.length == xyLength + 1 && x[ 0 ] == 0 ) {
            System.arraycopy( x, 1, encoded, offset, xyLength );
        } else {
            throw new IllegalStateException( "x value is too large" );
        }
        // y is written after x, starting at byte 33.
        offset += xyLength;

        final byte[] y = publicKey.getW().getAffineY().toByteArray();
        if( y.length <= xyLength ) {
            final int displacement = xyLength - y.length;
            System.arraycopy( y, 0, encoded, offset + displacement, y.length );
        } else if( y.length == xyLength + 1 && y[ 0 ] == 0 ) {
            System.arraycopy( y, 1, encoded, offset, xyLength );
        } else {
            throw new IllegalStateException( "y value is too large" );
        }
        return encoded;
    }

    public static byte[] createSharedKey(byte[] privateKey, byte[] publicKey) {
        try {
            KeyFactory kf = KeyFactory.getInstance("EC");

            // privateKey must be the PKCS#8 bytes produced by createECDHKeyPair; anything else
            // makes generatePrivate throw, and {0} is returned.
            PKCS8EncodedKeySpec pKS = new PKCS8EncodedKeySpec(privateKey);
            ECPrivateKey priKey = (ECPrivateKey) kf.generatePrivate(pKS);

            KeyAgreement keyAgreement = KeyAgreement.getInstance("ECDH");
            keyAgreement.init(priKey);

            // The peer point is rebuilt on the same curve parameters as our private key.
            ECParameterSpec params = priKey.getParams();
            ECPublicKey pubKey = decodeECPublicKey(params, publicKey);
            if (pubKey == null) {
                EpLog.d("printer public key is invalid...");
                return new byte[] {0};
            }
            // lastPhase is true because a two-party ECDH needs only this one phase.
            keyAgreement.doPhase(pubKey,true);

            byte[] secret = keyAgreement.generateSecret();
            // For P-256 the shared secret is 32 bytes. Any other length, like every failure path
            // here, yields {0}, so callers should check for length 32.
            if (secret.length == 32) {
                return secret;
            }
            return new byte[] {0};
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new byte[] {0};
    }

    private static ECPublicKey decodeECPublicKey(ECParameterSpec params, byte[] encodedPoint) {
        // For P-256 this is 256 / 8 = 32 bytes per coordinate.
        int xyLength = params.getOrder().bitLength() / 8;
        // Uncompressedの射影点をBigIntegerに変換
        int offset = 1;
        // Signum 1 reads the bytes as an unsigned big-endian number; x comes from bytes 1 to 32
        // and y from bytes 33 to 64.
        BigInteger wx = new BigInteger(1, Arrays.copyOfRange(encodedPoint, offset, offset + xyLength));
        offset += xyLength;
        BigInteger wy = new BigInteger(1, Arrays.copyOfRange(encodedPoint,offset,offset + xyLength));

        // ECPublicKeyの生成
        ECPoint ecPoint = new ECPoint(wx, wy);
        ECPublicKeySpec pubSpec = new ECPublicKeySpec(ecPoint, params);
        try {
            KeyFactory kf = KeyFactory.getInstance("EC");
            // A point the provider rejects throws here, and the method returns null, which
            // createSharedKey turns into {0}.
            return (ECPublicKey) kf.generatePublic(pubSpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
