<?php
// Stand-in server: log in (POST), session check (?action=check) and log out (?action=logout).
require __DIR__ . '/../lib.php';

session_start();
$action = $_GET['action'] ?? '';
if ($action === 'check') reply(['admin' => !empty($_SESSION['pib'])]);
if ($action === 'logout') {
    session_destroy();
    reply(['ok' => true]);
}
$b = body();
$pib = (string)($b['pib'] ?? '');
$korisnik = trim((string)($b['korisnik'] ?? ''));
foreach (json_decode(file_get_contents(__DIR__ . '/../accounts.json'), true) as $a) {
    if ($a['pib'] === $pib && $a['korisnik'] === $korisnik && password_verify((string)($b['pass'] ?? ''), $a['hash'])) {
        session_regenerate_id(true);
        $_SESSION['pib'] = $pib;
        reply(['success' => true, 'admin' => true]);
    }
}
fail(401, 'Погрешан ПИБ, корисник или лозинка.');
