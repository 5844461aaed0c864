/*
 * Tracks whether the audio-path device (wired or small Bluetooth interface) is connected and
 * whether Bluetooth SCO is on, and reports each change as a Message to the Handler given to the
 * constructor. The constructor gets AudioManager and starts a BluetoothA2dpListen whose callbacks,
 * in blueListener, update bDeviceConnect and mBlueScoState, switch audio output off on disconnect,
 * and post DEF_AUDIO_DEV and DEF_BLUE_A2DP. setSendData packs four bytes and passes them to
 * AudioWrapper with a flag that is true only while connected and SCO is not on. freeFonebudSDK
 * ends the listener and must run before the object is dropped.
 */
package com.victor.service;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class FonebudSDK extends AudioWrapper {

	
	
	/**
	 * 设置Audio设备发送消息
	 */
	public static final int DEF_AUDIO_DEV   =1002;
				// 设备连接消息 
				//		msg.arg1 == 1  音频接口已连接
				//              msg.arg1 == 0  音频接口已断开
				//		msg.arg2 == 0  耳机接口
				//              msg.arg2 == 1  小蓝牙接口
				
				 
	/**
	 * 设置音频通道消息
	 */
	public static final int DEF_AUDIO_MSG   =1001; 
	
	/**
	 * 设置小蓝牙SCO状态消息
	 * 			msg.arg1 = 1  蓝牙SCO已打开
	 * 			msg.arg1 = 0  蓝牙SCO未打开
	 */
	public static final int DEF_BLUE_A2DP   =1003; 
		
	
	/**
	 * 最大返回数量
	 */
	private static final int MAX_TOTAL = 6;
	
	/**
	 * 有效返回数据
	 */
	private static final int MAX_VALID = 4;
		
	
	private boolean bDeviceConnect = false;  //音频连接状态
	private boolean bBlueHeadSet = false;    //蓝牙耳机模式状态
		
	private int  mBlueScoState = -1;         //蓝牙传输状态
	
	
	private Context mContext = null;            //上下文
	private BluetoothA2dpListen a2dpListen =null;  //A2DP监听处理
	private Handler m_myHandler = null;          //消息发送
		
	private AudioManager audio ;                //audio 
	
	/**
	 * 声音消息处理
	 */
    private Handler myhandler = new Handler(new Handler.Callback(){		
		@Override
		public boolean handleMessage(Message msg) {	
			if (msg.what == BluetoothA2dpListen.MSG_BLUE_TOOTH){


				if (msg.arg1 == 0){
					if( bDeviceConnect == true){
						bDeviceConnect = false;
						EnableAudioOut(false, false);
						SendMessage(DEF_AUDIO_DEV,0, msg.arg2 );
					}
				}
				else if (msg.arg1 == 1){
					if( bDeviceConnect == false){
						bDeviceConnect = true;
						EnableAudioOut(true,false);
						SendMessage(DEF_AUDIO_DEV,1, msg.arg2 );
					}				
				}
				else if (msg.arg1 == 2){
					if( msg.arg2 == 0 ||msg.arg2 == 1 ){
					}
					else{
						
					}
				}												
			}
			return false;
		}
    });
 
    //蓝牙A2DP监听处理
    private BluetoothA2dpListenInterface  blueListener = new BluetoothA2dpListenInterface(){
    	
		@Override
		public void onBluetoothState(boolean connect, int param) {
			// The connection state is taken as reported, not deduplicated, so DEF_AUDIO_DEV is
			// posted on every callback with arg1 1 or 0 and param as arg2.
			bDeviceConnect = connect;		
						
			SendMessage(DEF_AUDIO_DEV,connect==true?1:0, param );		
			if( bDeviceConnect == true ){				
				// SCO state is read from AudioManager at connect time, so the caller gets
				// DEF_BLUE_A2DP right after a connect message.
				mBlueScoState = audio.isBluetoothScoOn()==true?1:0;				
				SendMessage(DEF_BLUE_A2DP,mBlueScoState, 0 );				
			}
			Log.e(" >>> ", " onBluetoothState = " + bDeviceConnect + " >> = " + mBlueScoState);	
			if( connect == false ){
				EnableAudioOut(false ,false);
			}			
		}    	
		@Override
		public void onBluetoothScoState(int state) {
			// The current SCO state is read from AudioManager rather than taken from state, and
			// DEF_BLUE_A2DP is posted only when it changes while connected.
			int _state = audio.isBluetoothScoOn()==true?1:0;
						
			Log.e(" >>> ", " onBluetoothScoState = " + state + " >> = " + _state);				
			if( mBlueScoState != _state ){
				mBlueScoState = _state;
				if( bDeviceConnect == true )
					SendMessage(DEF_BLUE_A2DP,mBlueScoState, 0 );			
			}
			
			// While connected, a callback with state 1 turns audio output off.
			if( bDeviceConnect == true  ){
				if( state == 1  ){
					EnableAudioOut(false,false);
				}
			}			
		}

		@Override
		public void onBluetoothHeadSetMode(boolean open, int param) {			
			bBlueHeadSet = open;			
			Log.e(" >>> ", " onBluetoothHeadSetMode = " + bBlueHeadSet );
		}

    };
    

	/**
	 * 构造函数
	 * @param con  上下文
	 * @param handler  消息回调
	 */
	public FonebudSDK(Context con,Handler handler) {
		super(con, MAX_TOTAL, MAX_VALID, 3);  //3 fixed value
		m_myHandler = handler; //消息发送Handler
		
		mContext = con;
		
		if( audio == null )
			audio =(AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE); 
		// audio is set before the listener is created because its callbacks read audio.
		a2dpListen = new BluetoothA2dpListen(con,blueListener);      //监听
	}
 
		
	
	
    /**
     * 释放资源,注销A2DP监听
     */
    public void freeFonebudSDK(){
    	// Output is switched off first, while the connection flag still says there is something to
    	// switch off.
    	if( bDeviceConnect == true ){
			bDeviceConnect = false;
			EnableAudioOut(false, false);
		}     	
    	
    	if( a2dpListen != null ){
    		a2dpListen.freeBluetoothA2dpListen();
    		// a2dpListen is unregistered from mContext as a BroadcastReceiver; setting it null
    		// makes a second call skip this block.
    		mContext.unregisterReceiver(a2dpListen);
    		a2dpListen = null;
    	}   
    }
    
    
    /**
     * 可发送命令 
     * @param enable
     */
    public void enableSendCommand(boolean enable){
    	// Does nothing when no device is connected; the same flag is passed as both EnableAudioOut
    	// arguments.
    	if( bDeviceConnect == true ){
    		EnableAudioOut(enable , enable );
    	}
    }
    
    
	
    /**
     * 获得接收数据
     * @param data
     * @param length
     */
	@Override
	protected void receiveListen(short[] data, int length) {
	      //被动接收对方信息
	}


	/**
	 * 设置接收速度
	 * @param rate
	 */
	@Override 
    protected void setRxSampleRate(int rate){
    	
    }
        
    /**
     * 设置传输速度
     * @param rate
     */
    @Override
    protected void setTxSampleRate(int rate){
			
    	super.setTxSampleRate(rate);
    }

    /**
     * 设置功能
     * @param code1   字节1
     * @param code2   字节2
     * @param code3   字节3
     * @param code4   字节4
     * @return  成功 > 0 
     */
	public int setSendData(byte code1,byte code2,byte code3,byte code4){
		byte[] data = new byte[4];
		data[0] = code1;
		data[1] = code2;
		data[2] = code3;
		data[3] = code4;
		// The flag is true only when connected and mBlueScoState is -1 (not yet read) or 0 (off);
		// the base class result is returned unchanged.
		return super.setSendData(data, bDeviceConnect && mBlueScoState <= 0 );
	}
	

	/**
	 * debug调试消息
	 */
	@Override
	protected boolean debugMessage(final int cmd) {
		// Only the output start and stop commands are logged; every command returns false.
		switch (cmd) {
		case DEF_AUDIO_CMD_OUT_PROC_START: Log.e( "OUTPUT", "AudioWrapper.DEF_AUDIO_CMD_OUT_PROC_START"  );  break;
		case DEF_AUDIO_CMD_OUT_PROC_STOP: Log.e( "OUTPUT", "AudioWrapper.DEF_AUDIO_CMD_OUT_PROC_STOP"   );  break;
		default:
			break;
		}
		return false;
	}
	
	
	/**
	 * 发送消息
	 * @param imsg
	 * @param cmd1
	 * @param cmd2
	 * @return
	 */
	private Boolean SendMessage(int imsg , int cmd1, int cmd2)	
	{
		 // Without a handler nothing is sent and false is returned; otherwise what, arg1 and arg2
		 // carry imsg, cmd1 and cmd2.
		 if (m_myHandler == null )  return false;		 
		  Message msg= m_myHandler.obtainMessage(imsg,cmd1, cmd2);		  
		 m_myHandler.sendMessage(msg );			 
		 return true;		
	}

}
