/*
 * Converts between an int and a 4-byte big-endian array; for example, 0x12345678 and {0x12, 0x34,
 * 0x56, 0x78} map to each other.
 */
package com.garbebex.dialog;

public class Converter
{

    /*
     *将整形数据按大端格式转换为字节数组(最高字节为第一个数组成员)
     */
    public static byte[] ConvertIntToByteArray(int Input) {
        byte[] Result = new byte[4];
        // The shift sign-extends negative values, but the cast to byte keeps only the low 8 bits,
        // so each byte comes out right.
        Result[0] = (byte) ((Input & 0xFF000000)>>24);
        Result[1] = (byte) ((Input & 0x00FF0000)>>16);
        Result[2] = (byte) ((Input & 0x0000FF00)>>8);
        Result[3] = (byte) (Input & 0x000000FF);
        return Result;
    }
    
    /*
     *将大端格式4字节数组(最高字节为第一个数组成员)转换为整形数据
     */
    public static int ConvertByteArrayToInt(byte[] Input)
    {
        int Result=0;
        // The masks undo the sign extension of negative bytes, so (byte) 0x80 adds 0x80 rather
        // than 0xFFFFFF80. Only the first four elements are read.
        Result= (Input[3] & 0x000000FF);
        Result |= ( (Input[2] << 8) & 0x0000FF00);
        Result |= ( (Input[1] << 16) & 0x00FF0000);
        Result |= ( (Input[0] << 24) & 0xFF000000);
        return Result;
    }

}
