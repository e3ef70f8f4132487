package me.jack.main.itemsorter;

/** Opens the search anvil on 1.8 R2 servers. */
public class AnvilGUI_1_8_R2 extends Anvil {

}
