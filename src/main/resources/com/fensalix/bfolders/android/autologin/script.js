/* Placeholders are filled in by AutoLogin.buildScript. */
void (bfoldersLogin.fill('uuuu', 'pppp', 'aaaa'));
