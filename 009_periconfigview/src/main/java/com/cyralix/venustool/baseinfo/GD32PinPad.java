package com.cyralix.venustool.baseinfo;

/**
 * One assigned pin: the pin, the peripheral that uses it and the signal on it, as the GPIO table
 * takes them from PerisConfigUtil.AddPinList / DeletePinList.
 */
public class GD32PinPad {

	private final String pinName;
	private final String pinUsedPeri;
	private final String pinUsedFunctionStr;

	/**
	 * @param pinName the pin, for example "PA9"
	 * @param pinUsedPeri the peripheral, for example "USART0", or "GPIO" for a plain GPIO pin
	 * @param pinUsedFunctionStr the signal, for example "USART0_TX" or "GPIO_Output"; several analog
	 *        signals on one pin are joined by ','
	 */
	public GD32PinPad(String pinName, String pinUsedPeri, String pinUsedFunctionStr) {
		this.pinName = pinName;
		this.pinUsedPeri = pinUsedPeri;
		this.pinUsedFunctionStr = pinUsedFunctionStr;
	}

	public String getPinName() {
		return pinName;
	}

	public String getPinUsedPeri() {
		return pinUsedPeri;
	}

	public String getPinUsedFunctionStr() {
		return pinUsedFunctionStr;
	}

	/** @return 1 when the pin is used as a plain GPIO pin, else 0 */
	public int getPinUsedType() {
		return "GPIO".equalsIgnoreCase(pinUsedPeri) ? 1 : 0;
	}

	/** @return 1 when the pin carries several analog signals (the signals are joined by ','), else 0 */
	public int getGPIOModel() {
		return pinUsedFunctionStr.contains(",") ? 1 : 0;
	}
}
