/*
 * Holds the parts of an elliptic-curve key read from ASN.1 and turns them into key objects.
 * validate checks that a curve is set and that a full public point or a private value is present,
 * then builds a Java ECParameterSpec from the curve descriptor and creates the public and private
 * key objects. Static helpers convert between curve ids, names and parameter specs.
 */
package ObroVo;

import java.math.BigInteger;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

class EcKeyData extends KeyData {
   public BigInteger pubX = null;
   public BigInteger pubY = null;
   public BigInteger privateValue = null;
   /**
    * -1 means no curve was read; validate and getKeyBits both test for it.
    */
   public int curveId = -1;

   public EcKeyData() {
      this.keyType = 3;
   }

   public void validate(String format) throws AsnException {
      if(this.curveId == -1) {
         throw new AsnException(280, "EC key data contained no EC parameter.");
      } else if(this.pubX == null || this.pubY == null) {
         if(this.privateValue == null) {
            throw new AsnException(280, "EC key data contained no public or private values.");
         }
      }

      try {
         String curveName = EcKeyPair.getCurveName(this.curveId);
         ECParameterSpec spec = getParameterSpec(this.curveId);
         if(this.pubX != null && this.pubY != null) {
            this.publicKey = new EcPublicKeyData(this.pubX, this.pubY, spec, curveName);
         }

         // The private key is built with the public coordinates as they stand, which may be null
         // when only a private value was supplied.
         if(this.privateValue != null) {
            this.privateKey = new EcPrivateKeyData(this.privateValue, this.pubX, this.pubY, spec, curveName);
         }

      } catch(Exception e) {
         throw new AsnException(280, "Could not validate EC key data.");
      }
   }

   @Override
   public int getKeyBits() {
      return this.curveId != -1?EcKeyPair.getKeyBits(this.curveId):0;
   }

   /**
    * Converts the checked CryptoException to AsnException; this method declares no throws clause,
    * so AsnException is unchecked.
    */
   public static ECParameterSpec getParameterSpec(int curveId) {
      try {
         return buildParameterSpec(curveId);
      } catch(CryptoException e) {
         throw new AsnException(280, e.getMessage());
      }
   }

   public static ECParameterSpec buildParameterSpec(int curveId) throws CryptoException {
      CurveDescriptor curve = CurveDescriptor.forOid(EcKeyPair.getCurveOid(curveId));
      if(curve == null) {
         throw new CryptoException("Error decoding key: Unsupported EC curve.");
      } else {
         // BigInteger(1, bytes) reads each descriptor array as an unsigned big-endian number, so a
         // leading high bit is not read as a sign; the curve is built over a prime field with no
         // seed.
         EllipticCurve ellipticCurve = new EllipticCurve(new ECFieldFp(new BigInteger(1, curve.prime)), new BigInteger(1, curve.coefficientA), new BigInteger(1, curve.coefficientB), null);
         return new ECParameterSpec(ellipticCurve, new ECPoint(new BigInteger(1, curve.generatorX), new BigInteger(1, curve.generatorY)), new BigInteger(1, curve.order), curve.cofactor);
      }
   }

   public static int curveIdByName(String name) {
      return EcKeyPair.getCurveId(name);
   }

   /**
    * Ids 0, 1 and 2 have fixed NIST names here; -1 gives null and any other id is passed to
    * EcKeyPair for an alias.
    */
   public static String curveNameForId(int curveId) {
      if(curveId == -1) {
         return null;
      } else if(curveId == 0) {
         return "nistp256";
      } else if(curveId == 1) {
         return "nistp384";
      } else {
         return curveId == 2?"nistp521":EcKeyPair.getCurveAlias(curveId);
      }
   }

   /**
    * Reverses buildParameterSpec: the spec's parameters are serialized to bytes, wrapped in a
    * descriptor, and its OID is mapped back to a curve id. The cast assumes a prime-field curve;
    * any other field type throws ClassCastException.
    */
   public static int curveIdOf(ECParameterSpec spec) {
      if(spec == null) {
         return -1;
      } else {
         ECFieldFp field = (ECFieldFp)spec.getCurve().getField();
         byte[] prime = toBytes(field.getP());
         byte[] coefficientA = toBytes(spec.getCurve().getA());
         byte[] coefficientB = toBytes(spec.getCurve().getB());
         byte[] generatorX = toBytes(spec.getGenerator().getAffineX());
         byte[] generatorY = toBytes(spec.getGenerator().getAffineY());
         byte[] order = toBytes(spec.getOrder());
         byte[] seed = spec.getCurve().getSeed();
         CurveDescriptor curve = new CurveDescriptor(prime, coefficientA, coefficientB, generatorX, generatorY, order, seed);
         return EcKeyPair.getCurveIdByOid(curve.getOid());
      }
   }

   /**
    * BigInteger.toByteArray gives two's-complement bytes; null passes through as null.
    */
   protected static byte[] toBytes(BigInteger number) {
      return number == null?null:number.toByteArray();
   }
}
