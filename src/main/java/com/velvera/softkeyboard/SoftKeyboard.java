/*
 * Draws an on-screen keyboard as absolutely placed KeyButtons and turns mouse presses on them into
 * key reports sent through a KVMClient. layoutKeyboard builds one button per Key of the layout,
 * labels it from the current language's character table, and makes this panel each button's mouse
 * listener. In combine mode a press on a modifier only records its toggle in the is* flags. A
 * press on any other key calls sendKey, which wraps that key's press and release in presses and
 * releases of every latched modifier, and a timer repeats it while the button is held.
 * setKvmClient must be called before the first key is clicked, since sendKey sends through it.
 */
package com.velvera.softkeyboard;

import com.fennolio.kvm.jviewer.hid.KVMClient;
import com.fennolio.kvm.jviewer.kvmpkts.USBKeyboardRep;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JPanel;

public class SoftKeyboard
    extends JPanel
    implements MouseListener {
  //KVM Client
  KVMClient kvmClient;

  //Soft Key
  KeyButton[] keyButtons;

  //Keyboard Layout
  IKeyboardLayout keyboardLayout;
  KeyboardLanguage keyboardLanguage;

  //Width and Height
  int keyWidth = 22;
  /**
   * keyWidth above and this height are the pixel size of one layout unit, and key positions and
   * sizes are ratios of it. For example, a key at x 1.5 lands at 33 px, and a width ratio of 0.75
   * gives 16.5, which truncates to 16 px.
   */
  int keyHeight = 22;

  //SoftKeyboard mode
  boolean combineKeyMode = false;
  /**
   * In combine mode modifier buttons get key type 1 and only latch; combineKeyLock keeps those
   * latches across releases of ordinary keys.
   */
  boolean combineKeyLock = false;
  boolean isNumLock = false;
  boolean isCapsLock = false;
  boolean isScrollLock = false;
  /**
   * Each modifier flag is copied from its button's toggle state in updateModifierStatus and read
   * by sendKey; cleanToggleStatus resets all of them but leaves the three lock flags alone.
   */
  boolean isLShift = false;
  boolean isLCtrl = false;
  boolean isLAlt = false;
  boolean isLWin = false;
  boolean isRShift = false;
  boolean isRCtrl = false;
  boolean isRAlt = false;
  boolean isRWin = false;
  boolean isPrtSc = false;

  /**
   * Drives key repeat. A cancelled java.util.Timer can't be reused, so each non-modifier press
   * cancels the old timer and creates a new one, and every release cancels it.
   */
  Timer timer = null;

  /**
   * Setup exceptions are printed rather than thrown, so construction always returns a panel even
   * if the layout failed to build.
   */
  public SoftKeyboard() {
    try {
      jbInit();

      myInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    // Null layout: buttons are placed only by the setBounds calls in layoutKeyboard.
    setLayout(null);
  }

  private void myInit() throws Exception {
    //Create Keyboard Layout and Language
    keyboardLayout = new KeyboardLayout_109();
    keyboardLanguage = new KeyboardLanguage_EN();

    // The language must already be set here, because layoutKeyboard reads its character table.
    layoutKeyboard(keyboardLayout.getKeyboardLayout());

    //Set soft keyboard Size
    int width = keyWidth * keyboardLayout.sizeOfWidth();
    int height = keyHeight * keyboardLayout.sizeOfHeight();
    // Preferred size is the layout's unit count times the unit size; for example, 20 by 6 units
    // gives 440 by 132 px.
    setPreferredSize(new Dimension(width, height));
  }

  public void changeKeyboardLanguage(KeyboardLanguage keyboardLanguage){
    this.keyboardLanguage = keyboardLanguage;
    // Toggles are cleared while the old buttons are still in keyButtons, so their state and the
    // modifier flags are reset before the buttons are replaced.
    this.cleanToggleStatus();
    this.layoutKeyboard(this.keyboardLayout.getKeyboardLayout());
    this.repaint();
  }

  /**
   * Load keyboard layout
   * @param keys Key[]
   */
  public void layoutKeyboard(Key[] keys) {
    //New Keyboard Language HashTable
    HashMap keyboardCharHT = keyboardLanguage.getKeyboardCharHT();

    //Clean Panel
    removeAll();

    //New Keys
    keyButtons = new KeyButton[keys.length];
    for (int i = 0; i < keys.length; i++) {
      KeyChar kc = null;

      //If location can't be found, keyChar = null
      kc = (KeyChar) keyboardCharHT.get( (keys[i]).getKeyNumber());

      // kc is null when the language table has no entry for this key number, and KeyButton
      // receives it as is.
      keyButtons[i] = new KeyButton(keys[i], kc);

      //set Location and size
      keyButtons[i].setBounds( (int) (keyWidth * keys[i].getXLoc()),
                              (int) (keyHeight * keys[i].getYLoc()),
                              (int) (keyWidth * keys[i].getWidthRatio()),
                              (int) (keyHeight * keys[i].getHeightRatio()));
      // Each new button reports back to this panel, so mousePressed and mouseReleased see the
      // KeyButton as the event source.
      keyButtons[i].addMouseListener(this);

      //Add to Panel
      this.add(keyButtons[i]);
    }

    // Every rebuild switches combine mode on, so modifier buttons come back as type 1 whatever
    // mode was set before.
    this.setCombineKeyMode(true);
  }

  /**
   * Status 1 is applied while either Shift is latched and 0 otherwise, as chosen in
   * updateShiftKeyCharDisplay.
   */
  public void setKeyDisplayStatus(int status) {
    for (int i = 0; i < keyButtons.length; i++) {
      keyButtons[i].setKeyDisplayStatus(status);
    }
  }

  /**
   * Pushes one NumLock state to every button; updateNumLockCharDisplay feeds it the isNumLock
   * flag.
   */
  public void setNumlock(boolean isNumLock) {
    for (int i = 0; i < keyButtons.length; i++) {
      keyButtons[i].setIsNumlock(isNumLock);
    }
  }

  public void showKeyboardChar(KeyChar[] keychrsOnKeyboard) {}

  public void mouseEntered(MouseEvent mouseEvent) {

  }

  public void mouseExited(MouseEvent mouseEvent) {

  }

  public void mouseClicked(MouseEvent mouseEvent) {

  }

  /**
   * Holds the event the repeat task resends; the task reads it when it runs on the timer's thread,
   * not when it is created.
   */
  MouseEvent tempMouseEvent;

  public void mouseReleased(MouseEvent mouseEvent) {
    // Repeat stops on the release of any button, modifiers included.
    if (timer != null) {
      timer.cancel();
    }

    //Release the toggled modifiers when a normal key is let go, so its repeats keep them, unless
    //they are locked
    if (!this.combineKeyLock && ((KeyButton) mouseEvent.getSource()).getKeyType() != 1) {
      this.cleanToggleStatus();

      // Labels fall back to the unshifted set once the Shift latches are cleared.
      this.updateShiftKeyCharDisplay();
    }
  }

  public void mousePressed(final MouseEvent mouseEvent) {
    // In single-key mode modifiers skip this branch and are sent like any other key, pressed and
    // released at once.
    if (this.combineKeyMode) {
      //Update Modifier Status
      this.updateModifierStatus(mouseEvent);

      this.updateShiftKeyCharDisplay();

      // A modifier press ends here: nothing is sent and no repeat starts until a non-modifier key
      // is pressed.
      if (this.isModifierKey( (KeyButton) mouseEvent.getSource())) {
        return;
      }
    }

    // The first report goes out at once on the event thread; only the repeats come from the timer.
    sendKey(mouseEvent);

    this.tempMouseEvent = mouseEvent;
    TimerTask task = new TimerTask() {
      public void run() {
        sendKey(tempMouseEvent);
      }
    };

    //Repeat the key while the mouse button is held down
    if (timer != null) {
      timer.cancel();
    }
    timer = new Timer();
    // The first repeat comes after 500 ms and then every 100 ms. Holding for one second gives the
    // immediate send plus repeats at about 500, 600, 700, 800, 900 and 1000 ms.
    timer.schedule(task, 500, 100);
  }

  /*************************************************************************
   * Function for change mode
   *************************************************************************/
  public boolean isCombineKeyMode() {
    return combineKeyMode;
  }

  public boolean isCombineKeyLock() {
    return combineKeyLock;
  }

  public KVMClient getKvmClient() {
    return kvmClient;
  }

  /**
   * Only the modifier buttons lose their toggle. The NumLock flag is left as it is. Synchronized
   * with sendKey, so a repeat being sent still releases the modifiers it pressed.
   */
  public synchronized void cleanToggleStatus() {
    for (int i = 0; i < keyButtons.length; i++) {
      if (isModifierKey(keyButtons[i])) {
        keyButtons[i].clearToggleStatus();
      }
    }

    isLShift = false;
    isLAlt = false;
    isLCtrl = false;
    isLWin = false;
    isRShift = false;
    isRAlt = false;
    isRCtrl = false;
    isRWin = false;
    isPrtSc = false;
  }

  public void setCombineKeyMode(boolean combineKeyMode) {
    this.combineKeyMode = combineKeyMode;

    // In combine mode only the modifier key numbers get type 1. Every other button, and every
    // button in single-key mode, gets type 0, which mouseReleased uses to decide whether to clear
    // latches.
    for (int i = 0; i < keyButtons.length; i++) {
      if (isModifierKey(keyButtons[i])) {
        if (combineKeyMode) {
          keyButtons[i].setKeyType(1);
        }
        else {
          keyButtons[i].setKeyType(0);
        }
      }
      else {
        keyButtons[i].setKeyType(0);
      }
    }
  }

  public void setCombineKeyLock(boolean combineKeyLock) {
    this.combineKeyLock = combineKeyLock;
  }

  public void setKvmClient(KVMClient kvmClient) {
    this.kvmClient = kvmClient;
  }

  /*************************************************************************
   * Send Key
   *************************************************************************/
  private boolean isModifierKey(KeyButton keyButton) {
    // The nine key numbers treated as latching modifiers; updateModifierStatus handles these same
    // numbers plus 90.
    if (keyButton.getKey().getKeyNumber() == 44 ||
        keyButton.getKey().getKeyNumber() == 58 ||
        keyButton.getKey().getKeyNumber() == 60 ||
        keyButton.getKey().getKeyNumber() == 127 ||
        keyButton.getKey().getKeyNumber() == 57 ||
        keyButton.getKey().getKeyNumber() == 64 ||
        keyButton.getKey().getKeyNumber() == 62 ||
        keyButton.getKey().getKeyNumber() == 128 ||
        keyButton.getKey().getKeyNumber() == 124) {
      return true;
    }
    else {
      return false;
    }
  }

  private void updateModifierStatus(MouseEvent mouseEvent) {
    KeyButton keyButton = ( (KeyButton) mouseEvent.getSource());
    // Key numbers not listed leave every flag unchanged.
    switch (keyButton.getKey().getKeyNumber()) {
      case 44:
        isLShift = keyButton.keyToggleStatus;
        break;
      case 57:
        isRShift = keyButton.keyToggleStatus;
        break;
      case 58:
        isLCtrl = keyButton.keyToggleStatus;
        break;
      case 60:
        isLAlt = keyButton.keyToggleStatus;
        break;
      case 62:
        isRAlt = keyButton.keyToggleStatus;
        break;
      case 64:
        isRCtrl = keyButton.keyToggleStatus;
        break;
      case 90:
        isNumLock = keyButton.keyToggleStatus;
        break;
      case 124:
        isPrtSc = keyButton.keyToggleStatus;
        break;
      case 127:
        isLWin = keyButton.keyToggleStatus;
        break;
      case 128:
        isRWin = keyButton.keyToggleStatus;
        break;
    }
  }

  /**
   * Shift
   */
  private void updateShiftKeyCharDisplay() {
    if (isLShift || isRShift) {
      this.setKeyDisplayStatus(1);
    } else {
      this.setKeyDisplayStatus(0);
    }
  }

  /**
   * Num Lock
   */
  private void updateNumLockCharDisplay() {
    this.setNumlock(isNumLock);
  }

  /**
   * One USBKeyboardRep is reused, and each set overwrites it before it is sent. Locations follow
   * the KeyEvent constants: 1 is standard, 2 left and 3 right. With left Ctrl and Shift latched,
   * the order is Ctrl down, Shift down, key down, key up, Shift up, Ctrl up.
   */
  public synchronized void sendKey(MouseEvent mouseEvent) {
    KeyButton keyButton;
    keyButton = (KeyButton) mouseEvent.getSource();

    USBKeyboardRep rep = new USBKeyboardRep();

    if(isLCtrl){
      rep.set(KeyEvent.VK_CONTROL, 2, true);
      kvmClient.sendKMMessage(rep);
    }
    if(isLShift){
      rep.set(KeyEvent.VK_SHIFT, 2, true);
      kvmClient.sendKMMessage(rep);
    }
    if(isLAlt){
      rep.set(KeyEvent.VK_ALT, 2, true);
      kvmClient.sendKMMessage(rep);
    }
    if(isLWin){
      rep.set(KeyEvent.VK_WINDOWS, 2, true);
      kvmClient.sendKMMessage(rep);
    }

    if(isRCtrl){
      rep.set(KeyEvent.VK_CONTROL, 3, true);
      kvmClient.sendKMMessage(rep);
    }
    if(isRShift){
      rep.set(KeyEvent.VK_SHIFT, 3, true);
      kvmClient.sendKMMessage(rep);
    }
    if(isRAlt){
      rep.set(KeyEvent.VK_ALT, 3, true);
      kvmClient.sendKMMessage(rep);
    }
    if(isRWin){
      rep.set(KeyEvent.VK_WINDOWS, 3, true);
      kvmClient.sendKMMessage(rep);
    }
    // PrtSc is pressed last and released first, so it sits innermost around the key.
    if(isPrtSc){
      rep.set(KeyEvent.VK_PRINTSCREEN, 1, true);
      kvmClient.sendKMMessage(rep);
    }

    // Both press and release are sent on every call, so each timer repeat is a full tap rather
    // than a held key.
    int javaKeyCode = keyButton.getKey().getJavaVirtualKey();;
      rep.set(javaKeyCode, keyButton.getKey().getKeyLocation(), true);
      kvmClient.sendKMMessage(rep);

      rep.set(javaKeyCode, keyButton.getKey().getKeyLocation(), false);
      kvmClient.sendKMMessage(rep);

    if(isPrtSc){
      rep.set(KeyEvent.VK_PRINTSCREEN, 1, false);
      kvmClient.sendKMMessage(rep);
    }

    if(isLWin){
      rep.set(KeyEvent.VK_WINDOWS, 2, false);
      kvmClient.sendKMMessage(rep);
    }
    if(isLAlt){
      rep.set(KeyEvent.VK_ALT, 2, false);
      kvmClient.sendKMMessage(rep);
    }
    if(isLShift){
      rep.set(KeyEvent.VK_SHIFT, 2, false);
      kvmClient.sendKMMessage(rep);
    }
    if(isLCtrl){
      rep.set(KeyEvent.VK_CONTROL, 2, false);
      kvmClient.sendKMMessage(rep);
    }

    // Right-hand modifiers are released after all the left ones, each side in reverse of its press
    // order.
    if(isRWin){
      rep.set(KeyEvent.VK_WINDOWS, 3, false);
      kvmClient.sendKMMessage(rep);
    }
    if(isRAlt){
      rep.set(KeyEvent.VK_ALT, 3, false);
      kvmClient.sendKMMessage(rep);
    }
    if(isRShift){
      rep.set(KeyEvent.VK_SHIFT, 3, false);
      kvmClient.sendKMMessage(rep);
    }
    if(isRCtrl){
      rep.set(KeyEvent.VK_CONTROL, 3, false);
      kvmClient.sendKMMessage(rep);
    }
  }

  /*************************************************************************
   * Hardware Keyboard support
   *************************************************************************/
  public void softKeyboardKeyPressed(KeyEvent keyEvent) {
    // Matching is by virtual key only, so every button sharing a code lights up together, such as
    // left and right keys told apart only by location; nothing is sent to the KVM client here.
    for (int i = 0; i < keyButtons.length; i++) {
      if (keyButtons[i].getKey().getJavaVirtualKey() == keyEvent.getKeyCode()) {
        keyButtons[i].setMousePressedVisible(true);
      }
    }
  }

  /**
   * Clears the highlight that softKeyboardKeyPressed set on the same matching buttons.
   */
  public void softKeyboardKeyReleased(KeyEvent keyEvent) {
    for (int i = 0; i < keyButtons.length; i++) {
      if (keyButtons[i].getKey().getJavaVirtualKey() == keyEvent.getKeyCode()) {
        keyButtons[i].setMousePressedVisible(false);
      }
    }
  }
}
