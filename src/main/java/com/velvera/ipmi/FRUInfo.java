package com.velvera.ipmi;

/**
 * The board and product areas of a FRU device (IPMI Platform Management FRU Information Storage
 * Definition v1.0), as IPMIFRUCommand reads them. Text fields hold the decoded bytes (8-bit and
 * 6-bit ASCII, BCD plus; binary as hex text) and are empty when the area or field is missing.
 */
public class FRUInfo {
	public FRU fru = new FRU();

	public static class FRU {
		public Board board = new Board();
		public Product product = new Product();
	}

	public static class Board {
		public byte languageCode;
		/** minutes since 1996-01-01 00:00, least significant byte first */
		public byte[] mfgDateTime = new byte[3];
		public byte[] boardManufacturer = new byte[0];
		public byte[] boardProductName = new byte[0];
		public byte[] boardSerialNumber = new byte[0];
		public byte[] boardPartNumber = new byte[0];
	}

	public static class Product {
		public byte[] productManufacturerName = new byte[0];
		public byte[] productName = new byte[0];
		public byte[] productPartModelNumber = new byte[0];
		public byte[] productVersion = new byte[0];
		public byte[] productSerialNumber = new byte[0];
		public byte[] assetTag = new byte[0];
	}
}
