package me.jack.main.itemsorter;

/** Opens the search anvil on 1.11 R1 servers. */
public class AnvilGUI_1_11_R1 extends Anvil {

}
