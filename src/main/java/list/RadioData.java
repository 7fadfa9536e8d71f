/*
 * Holds a named station set: a frequency range and step, plus two parallel arrays of depositCount
 * slots holding values and statuses. setValueAt stores a value and makes that slot current, and
 * getCurrentValue and getCurrentStatus read the current slot. setStatus with status 1 makes that
 * slot the only one marked 1 by zeroing all others. The getters return the internal arrays
 * themselves, so writes through them change the stored data.
 */
package list;

import log.AppLog;

/**
 * 
 *   电台的基本数据
 *
 */
public class RadioData {
 
	/**
	 * Nothing here checks that maxFreq stays above minFreq.
	 */
	private  int maxFreq = 10800;  //电台最高频率
	/**
	 * With the defaults, (10800 - 8750) / 5 gives 410 steps across the range.
	 */
	private  int minFreq = 8750;  //电台最低频率
	private  int scale = 5;    //间隔
	
	private String name;//电台名称  
	private int number; //电台编号
	private int depositCount;//存储电台数目
	/**
	 * Starts at 0, so before any setValueAt the current slot is slot 0. With depositCount 0 every
	 * current read throws ArrayIndexOutOfBoundsException.
	 */
	private int  index; //当前索引
	private int  flag;  //标志
	
	private  int [] values; //电台频率值
	private  int [] statuses; //电台状态
	
	public   RadioData(String name,int number,int depositCount){
		this.name=name;
		this.number=number;
		this.depositCount=depositCount;
		// Both arrays are sized once, so every index must lie in 0..depositCount-1. A negative
		// depositCount throws NegativeArraySizeException.
		this.values=new int[depositCount];
		this.statuses=new int[depositCount];
	}



	public int getCurrentValue() {
		return values[index];
	}
	
	public int getScale()
	{
		return scale;
	}
	
	public void setScale(int scale)
	{
		this.scale=scale;
	}
	
	
	public int[]  getValues(){
		return values;
	}

	public int[]  getStatuses(){
		return statuses;
	}

	public int getMaxFreq() {
		return maxFreq;
	}
	
	public int getMinFreq() {
		return minFreq;
	}
 

	/**
	 * 通过索引设置电台值，并设为当前索引
	 * @param index
	 * @param value
	 */
	public void setValueAt(int index,int value) {
		
		AppLog.log(index+"===:===="+value);
		
		// Storing a value also moves the current index, unlike setStatus, which leaves it
		// unchanged.
		this.index = index;
		values[index] = value;
	}
  /**
   *     根据 索引设置 状态
   * @param index
   * @param status
   */
 public void setStatus(int index, int status ){
    AppLog.log("===setIndex_status:"+index+":"+status);   
	statuses[index]=status;  
	
	//如果状态为1，则把所有的其他状态置为0
	if(status==1) { 
		for(int i=0;i<statuses.length;i++){
			if(i!=index){ 
				statuses[i]=0;
			}
		}
	} 
	
}
 
 
	public String getName() {
		return name;
	}
 
	public int getNumber() {
		return number;
	}
	
    /**获取当前状态
     * @return  status
     */
    public int getCurrentStatus() {
 	   return statuses[index];
    }
     
    
    
    /**获取标志
     * @return  flag
     */
    public int getFlag	() {
 	   return flag;
    }
     
    
  
	public void setMaxFreq(int maxFreq) {
		this.maxFreq = maxFreq;
	}
	public void setMinFreq(int minFreq) {
		this.minFreq = minFreq;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
 
	
	@Override
	public String toString() {
		// Frequencies, the step and the arrays are left out of this text.
		return "RadioData{" +
				"radio_name='" + name + '\'' +
				", radio_name_number=" + number +
				", Number_of_deposits=" + depositCount +
				'}';
	} 

}
