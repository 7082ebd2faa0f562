/*
 * One touch slot tied to a fixed pointer id. eventParse runs for each MotionEvent and records
 * coordinates plus push or pull flags. update, run once per frame, folds those flags into the
 * current and previous key states and computes the drag delta. getTap turns the two states into
 * PUSH, HOLD, PULL or FREE.
 */
package com.solnetec.KszGameBase;

import android.view.MotionEvent;

public class KeyData {
	
    public int tAction;
    public int mx,my,tx,ty,rx,ry,dx,dy,ox,oy,bx,by;
    public int id; //キー生存期間有効ID
    
    //キー動作
    public boolean oldKey; //過去にキーはあったか否か
    public boolean curKey; //今キーはあったか否か
    public boolean pushKey; //このフレーム入力発生時 true
    public boolean pullKey; //このフレーム解放発生時 true
    
    public KeyData(int idx){
    	id = idx;
    }
  
	public void eventParse(MotionEvent e) {

		//id有効期限設定
		//これによって、指が変わってもキーはID固定
		//キーはIDと合った指で判定処理されるであろう

		this.tAction = e.getAction() & MotionEvent.ACTION_MASK;
		// The id of the pointer that went up, compared with this slot's id on POINTER_UP.
		int tid = e.getPointerId((e.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT);

		
		int idx = e.findPointerIndex(this.id);
		// When this id is not in the event, the slot counts as released.
		if (idx < 0){
			pullKey = true;
			return;
		}
		
		
		this.mx = (int) ((e.getX(idx) - Global.offsetX) * Global.w / Global.sw);
		this.my = (int) ((e.getY(idx) - Global.offsetY) * Global.h / Global.sh);
		
		switch (tAction) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			this.tx = this.mx;
			this.ty = this.my;
			pushKey = true;
			pullKey = false;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Another finger lifting is ignored; this slot's own finger falls through to the
			// release case.
			if (id != tid)	return;
		case MotionEvent.ACTION_UP:
			this.rx = this.mx;
			this.ry = this.my;
			pullKey = true;
			break;
		case MotionEvent.ACTION_MOVE:
			this.bx = this.mx;
			this.by = this.my;
			pushKey = true;
			pullKey = false;
			break;
		}

	}
	
	//キー状態を更新する
	public void update(){
		this.oldKey = this.curKey;
		// When both flags are set in one frame, push wins.
		if(pushKey){
			this.curKey = true;
			pushKey = false;
		}
		else if(pullKey){
			this.curKey = false;
			pullKey = false;
		}
		
		//移動量を更新
		if(getTap() == GetKey.HOLD){
			this.dx = this.mx - this.ox;
			this.dy = this.my - this.oy;
			
		}
		else{
			this.dx = 0;
			this.dy = 0;
		}
		
		this.ox = this.mx;
		this.oy = this.my;

	}

	/*
	 * 処理概要 現在と前回のキー状態から、キーの押下状態を取得する
	 */
	public int getTap() {
		// Current and previous state: both true is HOLD, only current is PUSH, only previous is
		// PULL, neither is FREE.
		if (this.curKey) {
			if (this.oldKey)
				return GetKey.HOLD;
			return GetKey.PUSH;
		} else {
			if (this.oldKey)
				return GetKey.PULL;
			return GetKey.FREE;
		}
	}


}
