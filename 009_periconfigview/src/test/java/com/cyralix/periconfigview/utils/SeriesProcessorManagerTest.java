/*
 * Checks that SeriesProcessorManager.isConfigItemVisible answers for the currently selected MCU.
 * On GD32G553RET6 GPIOMode is hidden for GPIO_EXTI0 and for an input-mode pin, while MaxSpeed on
 * USART0_TX stays visible.
 */
package com.cyralix.periconfigview.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.cyralix.venustool.GeneralPathUtil;
import com.cyralix.venustool.mcuxmlinfo.McuFactory;

/** The per-series filter of GPIO configuration items follows the selected MCU's series. */
class SeriesProcessorManagerTest {

	@Test
	void g5x3HidesExtiAndInputItemsOtherSeriesShowThem() {
		GeneralPathUtil.ResourcePath = "install/Resource/";
		assertTrue(McuFactory.selectMcu("GD32G553RET6"));
		assertFalse(SeriesProcessorManager.isConfigItemVisible("GPIOMode", "GPIO", "GPIO_EXTI0"));
		assertFalse(SeriesProcessorManager.isConfigItemVisible("GPIOMode", "Input Mode", "PA0"));
		assertTrue(SeriesProcessorManager.isConfigItemVisible("MaxSpeed", "USART0", "USART0_TX"));

		// Reselecting the MCU in the same test changes the answer, so the series is not fixed at
		// the first call.
		assertTrue(McuFactory.selectMcu("GD32F303CCT6"));
		assertTrue(SeriesProcessorManager.isConfigItemVisible("GPIOMode", "GPIO", "GPIO_EXTI0"));
	}
}
