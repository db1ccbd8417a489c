/*
 * Checks the numbered detect block that DataInfo builds from static state. The first read returns
 * every level and clears the pending flag. A later change to a higher level prints only the levels
 * down to it.
 */
package com.cyralix.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DataInfoTest {
	private static final String NL = System.lineSeparator();

	@Test
	void detectBlockIsNumberedAndLowerLevelsResetWhenAHigherOneChanges() {
		// Resets the shared counter so the first block is numbered [1].
		DataInfo.setCaseIndex(0);
		DataInfo.setCurrentDetectMCUPart("GD32F303");
		DataInfo.setCurrentDetectPeri("USART0");
		DataInfo.setCurrentDetectMode("Async");
		DataInfo.setCurrentDetectCase("baud");
		assertTrue(DataInfo.isDetect());
		assertEquals("[1]Detect MCUPart: GD32F303" + NL + "   Detect Peripheral: USART0" + NL
				+ "   Detect Mode: Async" + NL + "   Detect Case: baud" + NL, DataInfo.getDetectInfo());
		assertFalse(DataInfo.isDetect());

		// Setting a new peripheral drops the mode and case lines, and the counter moves on to [2].
		DataInfo.setCurrentDetectPeri("SPI0");
		assertEquals("[2]Detect MCUPart: GD32F303" + NL + "   Detect Peripheral: SPI0" + NL, DataInfo.getDetectInfo());
	}
}
