package za.dalvetec.cable.apc;

/**
 * Enumeration of apc message types and the body fields that make up each type.
 * See {@link #fromCode(int)} and {@link #create(int, byte[][], long)}.
 */
public enum APCMessageType {
   /**
    * Every constant's fields must add up to 168 bits (the 21-byte body), or the constructor throws
    * while the enum loads and no type can be used. Odd codes are requests and even codes are
    * replies; negative codes are unauthenticated.
    */
   REQUEST_EVINCE_SUCCESS(-5, new APCMessageField[] {
         new BytesMessageField("Reserved", 168)
   }),
   /**
    * 8 + 16 + 16 + 128 = 168 bits.
    */
   REQUEST_UNIT_DATA(-3, new APCMessageField[] {
         new IntMessageField("Desired Reply", 8),
         new IntMessageField("Priority Index", 16),
         new IntMessageField("Starting Byte", 16),
         new BytesMessageField("Reserved", 128)
   }),
   REQUEST_ECHO_TEST(-1, new APCMessageField[] {
         new BytesMessageField("Test Data", 168)
   }),
   /**
    * Each timestamp takes 4+4+8+8+8+8 = 40 bits, so 40 + 40 + 88 reserved = 168.
    */
   REQUEST_UPDATE_CUTOFF(1, new APCMessageField[] {
         new IntMessageField("Current Year", 4),
         new IntMessageField("Current Month", 4),
         new IntMessageField("Current Day", 8),
         new IntMessageField("Current Hour", 8),
         new IntMessageField("Current Minute", 8),
         new IntMessageField("Current Second", 8),
         new IntMessageField("Cutoff Year", 4),
         new IntMessageField("Cutoff Month", 4),
         new IntMessageField("Cutoff Day", 8),
         new IntMessageField("Cutoff Hour", 8),
         new IntMessageField("Cutoff Minute", 8),
         new IntMessageField("Cutoff Second", 8),
         new BytesMessageField("Reserved", 88)
   }),
   /**
    * 16 + three groups of 8+8+32 (144) + 8 reserved = 168.
    */
   REQUEST_UPDATE_ACE(9, new APCMessageField[] {
         new IntMessageField("Message ID", 16),
         new BytesMessageField("M1: LHS ACE Mask", 8),
         new BytesMessageField("M1: RHS ACE Masks", 8),
         new IntMessageField("M1: RHS Constant N", 32),
         new BytesMessageField("M2: LHS ACE Mask", 8),
         new BytesMessageField("M2: RHS ACE Masks", 8),
         new IntMessageField("M2: RHS Constant N", 32),
         new BytesMessageField("M3: LHS ACE Mask", 8),
         new BytesMessageField("M3: RHS ACE Masks", 8),
         new IntMessageField("M3: RHS Constant N", 32),
         new BytesMessageField("Reserved", 8)
   }),
   REQUEST_SET_RWLOCK(3, new APCMessageField[] {
         new BytesMessageField("Desired State", 8),
         new BytesMessageField("Test Data", 160)
   }),
   REQUEST_SET_IDENTITY(5, new APCMessageField[] {
         new BytesMessageField("Hardware ID", 32),
         new BytesMessageField("Secret Key", 128),
         new BytesMessageField("Reserved", 8)
   }),
   REQUEST_BOARD_TEST(7, new APCMessageField[] {
         new IntMessageField("LED Current", 8),
         new BytesMessageField("Reserved", 160)
   }),
   /**
    * 16 + 32 + three 32-bit credit fields (96) + 8 + 16 = 168.
    */
   REPLY_SIGNATURE_ACE_NOAUTH(-14, new APCMessageField[] {
         new BytesMessageField("Firmware ID", 16),
         new BytesMessageField("Hardware ID", 32),
         new BytesMessageField("Current Applied Credit", 32),
         new BytesMessageField("Current Effective Credit", 32),
         new BytesMessageField("Current Consumed Credit", 32),
         new BytesMessageField("Manufacturer ID", 8),
         new BytesMessageField("Product ID", 16)
   }),
   REPLY_SUCCESS_NOAUTH(-6, new APCMessageField[] {
         new BytesMessageField("Reserved", 168)
   }),
   /**
    * 16 + 32 + 40 (current time) + 8 flags + 40 (cutoff) + 8 + 16 + 8 = 168.
    */
   REPLY_SIGNATURE_NOAUTH(-4, new APCMessageField[] {
         new BytesMessageField("Firmware ID", 16),
         new BytesMessageField("Hardware ID", 32),
         new IntMessageField("Current Year", 4),
         new IntMessageField("Current Month", 4),
         new IntMessageField("Current Day", 8),
         new IntMessageField("Current Hour", 8),
         new IntMessageField("Current Minute", 8),
         new IntMessageField("Current Second", 8),
         new BytesMessageField("Flags", 8),
         new IntMessageField("Cutoff Year", 4),
         new IntMessageField("Cutoff Month", 4),
         new IntMessageField("Cutoff Day in Month", 8),
         new IntMessageField("Cutoff Hour in Day", 8),
         new IntMessageField("Cutoff Minute in Hour", 8),
         new IntMessageField("Cutoff Second in Minute", 8),
         new BytesMessageField("Manufacturer ID", 8),
         new BytesMessageField("Product ID", 16),
         new BytesMessageField("Reserved", 8)
   }),
   REPLY_ECHO_TEST(-2, new APCMessageField[] {
         new BytesMessageField("Test Data", 168)
   }),
   REPLY_REQUEST_FAILED(0, new APCMessageField[] {
         new MultiByteTypeField("Error Code", 16),
         new BytesMessageField("Reserved", 152)
   }),
   /**
    * Reuses the field list of REPLY_SIGNATURE_NOAUTH, which must stay declared above this constant
    * because enum constants are created in declaration order. The array is a copy, but the field
    * objects in it are shared.
    */
   REPLY_SIGNATURE_AUTH(2, REPLY_SIGNATURE_NOAUTH.getBodyFields()),
   REPLY_USAGE_DATA(4, new APCMessageField[] {
         new IntMessageField("Version", 8),
         new BytesMessageField("Usage Data", 160)
   }),
   REPLY_SUCCESS_AUTH(6, new APCMessageField[] {
         new BytesMessageField("Reserved", 168)
   }),
   /**
    * Same rule: REPLY_SIGNATURE_ACE_NOAUTH must remain declared earlier.
    */
   REPLY_SIGNATURE_ACE_AUTH(12, REPLY_SIGNATURE_ACE_NOAUTH.getBodyFields()),
   REQUEST_END_BOOTLOAD_NOAUTH(-11, new APCMessageField[] {
         new BytesMessageField("CRC Value", 32),
         new BytesMessageField("Reserved", 136)
   }),
   REQUEST_START_BOOTLOAD_NOAUTH(-9, new APCMessageField[] {
         new BytesMessageField("Reserved", 168)
   }),
   REQUEST_START_BOOTLOAD(9, new APCMessageField[] {
         new BytesMessageField("Reserved", 168)
   }),
   REQUEST_END_BOOTLOAD(11, new APCMessageField[] {
         new BytesMessageField("CRC Value", 32),
         new BytesMessageField("Reserved", 136)
   }),
   REPLY_REQUEST_FAILED_NOAUTH(-8, new APCMessageField[] {
         new MultiByteTypeField("Error Code", 16),
         new BytesMessageField("Reserved", 152)
   });
   
   /**
    * whether a message is a request or a reply
    */
   public enum Direction {
      REQUEST, REPLY
   };
   
   /** the message code identifying the type of message */
   private final int code;
   
   /** the body fields defining the content of the type of message */
   private APCMessageField [] bodyFields;
   
   /** create a new message type using the given body fields. The body fields must
    * add up to exactly 168 bits.
    * @param _code typecode (odd values are requests; even values are replies)
    * @param _bodyFields the fields that make up the body, M, of this type of message
    */
   APCMessageType(int _code, APCMessageField [] _bodyFields) {
      code = _code;
      // Stored as passed; getBodyFields hands out copies, so the stored order cannot be changed
      // from outside.
      bodyFields = _bodyFields;
      int totalBodyLength = 0;
      for (APCMessageField field : _bodyFields) {
         totalBodyLength += field.getSizeInBits();
      }
      // The sum is checked while the enum initialises, so a throw here surfaces as an initializer
      // error on first use of any type.
      if (totalBodyLength != 168) {
         throw new RuntimeException("incorrect total field set size");
      }
   }
   
   /** accessor for code */
   public final int getCode() { return code; }
   
   /** accessor for direction */
   public final Direction getDirection() { return getCodeDirection(code); }
   
   /** return the fields of the body for this message type. Note that you should take
    * care when making changes; the fields are identified by array index when calling
    * the methods below.
    * @return array of type field instances
    */
   public final APCMessageField [] getBodyFields() { return bodyFields.clone(); }
   
   /** given a complete 21-byte message M, return an array of field values.
    * @param M 21-byte message
    * @return array of field values
    */
   public final byte [][] getBodyValues(byte [] M) {
      // Returned values are indexed like getBodyFields(), one entry per field.
      return APCMessageField.splitFieldValues(getBodyFields(), M);
   }
   
   /** given an array of apcmessage field values (where the array is appropriate to this
    * message type; generate the 21-byte body and wrap it into a complete message.
    * @param messageId message sequence number
    * @param fieldValues array of body field values
    * @param authBytes authentication value passed on to the message
    * @return the complete message
    */
   public final APCMessage create(int messageId, byte[][] fieldValues, long authBytes) {
      // fieldValues must follow the order of getBodyFields(); index i is encoded with field i.
      return new APCMessage(getCode(), messageId, APCMessageField.joinFieldValues(getBodyFields(), fieldValues), authBytes);
   }
   /** given an array of apcmessage field values (where the array is appropriate to this
    * message type; generate the 21-byte body and wrap it into a complete message.
    * @param messageId message sequence number
    * @param fieldStringValues array of body field string values
    * @param auth authentication bytes passed on to the message
    * @return the complete message
    */
   public final APCMessage create(int messageId, String[] fieldStringValues, byte [] auth) {
      APCMessageField [] fields = getBodyFields();
      // The string count sets the loop length; more strings than fields throws
      // ArrayIndexOutOfBoundsException.
      byte [][] fieldValues = new byte[fieldStringValues.length][];
      for (int i=0;i<fieldValues.length;i++)
         fieldValues[i] = fields[i].stringToValue(fieldStringValues[i]);
      byte[] body = APCMessageField.joinFieldValues(fields, fieldValues);
      // This overload passes the auth value as a byte array rather than the long used by the other
      // create methods.
      return new APCMessage(getCode(), messageId, body, auth);
   }

   /** return an apc message initialized to default field values; this is a convenience
    * function it is the caller's responsibility to fix up fields as needed.
    * @param messageId message sequence number
    * @param authBytes authentication value passed on to the message
    */
   public final APCMessage createDefault(int messageId, long authBytes) {
      APCMessageField [] fields = getBodyFields();
      byte [][] fieldDefaults = new byte [fields.length][];
      for (int i=0; i<fieldDefaults.length; ++i)
         fieldDefaults[i] = fields[i].getDefaultValue();
      return create(messageId, fieldDefaults, authBytes);
   }

   /** given a code return the corresponding apc message type; if
    * the code does not match a known message type we return null.
    * @param code apc message code
    * @return corresponding apc message type (or null if unknown)
    */
   public static APCMessageType fromCode(int code) {
      // Linear scan in declaration order; if two constants share a code, the earlier one is
      // returned. Unknown codes give null, so callers must check.
      for (APCMessageType type : APCMessageType.values()) {
         if (type.getCode() == code) {
            return type;
         }
      }
      return null;
   }

   /** if an apc message code is even its a reply; odd is a request by definition
    * @param code apc message code to test
    */
   public static Direction getCodeDirection(int code) {
      // Java's % keeps the sign, so -3 % 2 is -1 and -4 % 2 is 0. Testing against 0 is what makes
      // negative codes classify correctly.
      return ((code % 2) == 0)? Direction.REPLY : Direction.REQUEST;
   }
   
   /** a non-negative message type code is an authenticated message, a negative
    * one is unauthenticated
    * @param code apc message code to test
    */
   public static boolean codeIsAuthenticated(int code) {
      // Zero counts as authenticated, so REPLY_REQUEST_FAILED (code 0) is an authenticated reply.
      return code >= 0;
   }
}
