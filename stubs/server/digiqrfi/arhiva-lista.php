<?php
// Stand-in server: the archive of filed receipts, newest first; ?slika=… serves an OCR receipt's
// stored image, at the unguessable address that its archive entry gives.
require __DIR__ . '/../lib.php';

if (isset($_GET['slika'])) {
    $f = sys_get_temp_dir() . '/digiqrfi-' . preg_replace('/[^0-9a-f]/', '', $_GET['slika']) . '.jpg';
    if (!is_file($f)) fail(404, 'Нема слике.');
    header('Content-Type: image/jpeg');
    readfile($f);
    exit;
}
need_session();
reply(['ok' => true, 'racuni' => array_reverse(load_state()['arhiva'])]);
