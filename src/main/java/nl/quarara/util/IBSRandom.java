package nl.quarara.util;

import java.util.Random;

/**
 * Random whose nextInt(max) draws bits for the smallest power of two not below max
 * and rejects values that are out of range.
 */
public class IBSRandom extends Random {
	private static final long serialVersionUID = 1L;
	
	public IBSRandom() {
        super();
    }
	
	@Override
	public int nextInt(int max){
		// Starting at max makes the draw loop run at least once.
		int value = max;
		int power = 1; //base is 2
		int powerValue = 2;
		
		// For example, max 10 gives 16, so 4 bits are drawn and the values 10 to 15 are drawn
		// again.
		while (powerValue<max){
			powerValue = powerValue * 2;
			power++;
		}
		
		while(value >= max){
			value = super.next(power);
		}
		return value;
	}
	
	/**
	 * @param args
	 */
	public static void main(String[] args) {
		IBSRandom r = new IBSRandom();
		int max = Integer.parseInt(args[0]);
		System.out.println("max value = "+max+". Random values must be in the range 0=< random < "+max+".");
		for (int i = 0; i < 256; i++){
			System.out.println("   randomvalue = "+r.nextInt(max));
		}
	}
}
