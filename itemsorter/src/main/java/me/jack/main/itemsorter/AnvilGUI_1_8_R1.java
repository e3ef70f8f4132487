package me.jack.main.itemsorter;

/** Opens the search anvil on 1.8 R1 servers. */
public class AnvilGUI_1_8_R1 extends Anvil {

}
