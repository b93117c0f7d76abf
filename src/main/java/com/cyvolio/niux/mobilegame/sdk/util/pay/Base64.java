/*
 * Decodes standard Base64 text (A–Z, a–z, 0–9, '+', '/', with '=' padding) into bytes, using a
 * decode table built once in the static block. Spaces, tabs, CR and LF are stripped first. The
 * remaining characters must then form whole 4-character groups. Wrong lengths, characters outside
 * the alphabet and bad padding make decode return null instead of throwing.
 */
package com.cyvolio.niux.mobilegame.sdk.util.pay;

final public class Base64 {
/**
 * Indexed by character code; -1 marks characters outside the alphabet, which isBase64Char rejects
 * after its below-128 check.
 */
private static final byte[] DECODE_TABLE = new byte[128];
private static final char[] ENCODE_TABLE = new char[64];

static {
int i;    
    for (i=0; i<DECODE_TABLE.length; ++i)
  DECODE_TABLE[i] = -1;
    
    // Each letter or digit maps to its 6-bit value: 'A' to 0, 'a' to 26, '0' to 52.
    for (i='Z';i>='A'; --i)
  DECODE_TABLE[i] = (byte)(i-'A');
    
    for (i='z';i>='a'; --i)
  DECODE_TABLE[i] = (byte)(i-'a'+26);
    
    for (i='9';i>='0'; --i)
  DECODE_TABLE[i] = (byte)(i-'0'+52);
    
    DECODE_TABLE['+'] = 62;
    DECODE_TABLE['/'] = 63;
    
    for (i=0 ; i<=25; ++i)
  ENCODE_TABLE[i] = (char)('A'+i);
    
    for (i=0 ; i<=25; ++i)
  ENCODE_TABLE[26+i] = (char)('a'+i);
    
    for (i=0 ; i<=9; ++i)
  ENCODE_TABLE[52+i] = (char)('0'+i);
    ENCODE_TABLE[62] = '+';
    ENCODE_TABLE[63] = '/';
}

static private boolean isWhitespace(char c) {
    return c == ' ' || c == '\r' || c == '\n' || c == '\t';
}

static private boolean isPadding(char c) {
    return c == '=';
}

static private boolean isBase64Char(char c) {
    return (c < 128) && (DECODE_TABLE[c] != -1);
}

static public  byte[] decode(String s ) {
    if(s==null) return null;
    
    int blen;
    int i,charIndex;
    char c0;
    char c1;
    char c2;
    char c3;
    byte b0;
    byte b1;
    byte b2;
    byte b3;
    int byteIndex;
    byte[] buf;
    
    char[] chars = s.toCharArray();
    // Whitespace is compacted in place inside chars; only the first blen entries are meaningful
    // afterwards.
    blen = Base64.stripWhitespace(chars);
    
    // After stripping, the length must be a multiple of 4: "QUJD" passes, "QUJ" returns null.
    if(blen%4!=0)
  return null;
    blen = blen/4;
    // Empty or all-whitespace input yields an empty array, not null.
    if(blen==0) return new byte[0];
    buf = null;
    
    c0=c1=c2=c3=0;
    b0=b1=b2=b3=0;
    byteIndex = i = charIndex = 0;
    // Sized for full groups; a padded final group is copied into a shorter array below.
    buf = new byte[blen*3];
    i = 0;
    charIndex = 0;
    // Every group but the last is decoded here, 4 six-bit values giving 3 bytes; padding inside
    // these groups returns null.
    for(i=0; i<blen-1; i++) {
  c0=chars[charIndex++];
  c1=chars[charIndex++];
  c2=chars[charIndex++];
  c3=chars[charIndex++];
  if(!isBase64Char(c0) || !isBase64Char(c1)
              || !isBase64Char(c2) || !isBase64Char(c3)) return null;
  
  b0 = DECODE_TABLE[c0];
  b1 = DECODE_TABLE[c1];
  b2 = DECODE_TABLE[c2];
  b3 = DECODE_TABLE[c3];
  
  // The bytes take 6+2, 4+4 and 2+6 bits of the four values: "QUJD" gives 16, 20, 9, 3, hence
  // bytes 65, 66, 67.
  buf[byteIndex++]= (byte)((b0<<2) | (b1>>4));
  buf[byteIndex++]= (byte)(((b1 & 0xf)<<4) | ((b2>>2)&0xf));
  buf[byteIndex++]= (byte)(((b2<<6)) | (b3));
    }
    
    // The last group sets the output length: four data characters give 3 bytes, "xx==" gives 1,
    // "xxx=" gives 2, and anything else returns null.
    c0=chars[charIndex++];
    c1=chars[charIndex++];
    if(!isBase64Char(c0) || !isBase64Char(c1) ) return null;
    b0 = DECODE_TABLE[c0];
    b1 = DECODE_TABLE[c1];
    c2 = chars[charIndex++];
    c3 = chars[charIndex++];
    if(isBase64Char(c2) && isBase64Char(c3)) {
  b2 = DECODE_TABLE[c2];
  b3 = DECODE_TABLE[c3];
  buf[byteIndex++]= (byte)((b0<<2) | (b1>>4));
  buf[byteIndex++]= (byte)(((b1 & 0xf)<<4) | ((b2>>2)&0xf));
  buf[byteIndex++]= (byte)(((b2<<6)) | (b3));
  return buf;
    }else if(isPadding(c2) && isPadding(c3)) {
  // With one output byte, the low 4 bits of the second value must be zero: "QQ==" decodes, "QR=="
  // returns null.
  if((b1 & 0xf) != 0)return null;
  byte[] b = new byte[byteIndex+1];
  System.arraycopy(buf,0,b,0,byteIndex);
  b[byteIndex] = (byte)((b0<<2) | (b1>>4));
  return b;
    }else if(!isPadding(c2) && isPadding(c3)) {
  b2 = DECODE_TABLE[c2];
  // With two output bytes, the low 2 bits of the third value must be zero.
  if((b2 & 0x3) != 0)return null;
  byte[] b = new byte[byteIndex+2];
  System.arraycopy(buf,0,b,0,byteIndex);
  b[byteIndex++] = (byte)((b0<<2) | (b1>>4));
  b[byteIndex] = (byte)(((b1 & 0xf)<<4) | ((b2>>2)&0xf));
  return b;
    }else {
  return null;
    }
}

static private int stripWhitespace(char[] data) {
    // Returns the new logical length; a null array counts as length 0.
    if(data==null)return 0;
    int newSize = 0;
    int len = data.length;
    for(int i=0; i<len; i++) {
  if(!isWhitespace(data[i]))
      data[newSize++] = data[i];
    }
    return newSize;
}
}
